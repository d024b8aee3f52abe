package com.brinono.cgate.cbus.core;

/**
 * A CBusNetworkException subtype whose only addition is a message constructor.
 */
public class CBusNetworkStreamFailureException extends CBusNetworkException
{
    public CBusNetworkStreamFailureException(String message)
    {
        super(message);
    }
}

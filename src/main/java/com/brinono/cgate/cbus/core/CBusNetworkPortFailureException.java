package com.brinono.cgate.cbus.core;

/**
 * A CBusNetworkException subtype whose only addition is a message constructor.
 */
public class CBusNetworkPortFailureException extends CBusNetworkException
{
    public CBusNetworkPortFailureException(String message)
    {
        super(message);
    }
}

package com.brinono.cgate.cbus.core;

/**
 * A CBusNetworkException subtype whose only addition is a message constructor.
 */
public class CBusNetworkNoPortException extends CBusNetworkException
{
    public CBusNetworkNoPortException(String message)
    {
        super(message);
    }
}

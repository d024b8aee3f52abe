package com.brinono.cgate.cbus.core;

/**
 * A CBusNetworkException subtype whose only addition is a message constructor.
 */
public class CBusNetworkPortInUseException extends CBusNetworkException
{
    public CBusNetworkPortInUseException(String message)
    {
        super(message);
    }
}

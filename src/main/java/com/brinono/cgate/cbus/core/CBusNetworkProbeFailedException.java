package com.brinono.cgate.cbus.core;

/**
 * A CBusNetworkException subtype whose only addition is a message constructor.
 */
public class CBusNetworkProbeFailedException extends CBusNetworkException
{
    public CBusNetworkProbeFailedException(String message)
    {
        super(message);
    }
}

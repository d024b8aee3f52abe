package com.brinono.cgate.cbus.core;

/**
 * A CBusNetworksException subtype whose only addition is a message constructor.
 */
public class CBusNetworksOperatingException extends CBusNetworksException
{
    public CBusNetworksOperatingException(String message)
    {
        super(message);
    }
}

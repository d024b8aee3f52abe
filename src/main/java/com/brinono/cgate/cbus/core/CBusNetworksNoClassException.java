package com.brinono.cgate.cbus.core;

/**
 * A CBusNetworksException subtype whose only addition is a message constructor.
 */
public class CBusNetworksNoClassException extends CBusNetworksException
{
    public CBusNetworksNoClassException(String message)
    {
        super(message);
    }
}

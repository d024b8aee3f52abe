package com.brinono.cgate.cbus.core;

/**
 * The checked base of the CBusNetworks exceptions, built with or without a message.
 */
public class CBusNetworksException extends Exception
{
    public CBusNetworksException()
    {
        super();
    }

    public CBusNetworksException(String message)
    {
        super(message);
    }
}

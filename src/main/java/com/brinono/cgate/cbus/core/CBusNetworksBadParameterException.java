package com.brinono.cgate.cbus.core;

/**
 * A CBusNetworksException subtype whose only addition is a message constructor.
 */
public class CBusNetworksBadParameterException extends CBusNetworksException
{
    public CBusNetworksBadParameterException(String message)
    {
        super(message);
    }
}

package com.brinono.cgate.cbus.core;

/**
 * A CBusNetworksException subtype whose only addition is a message constructor.
 */
public class CBusNetworksCantStartException extends CBusNetworksException
{
    public CBusNetworksCantStartException(String message)
    {
        super(message);
    }
}

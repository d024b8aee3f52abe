package com.brinono.cgate.cbus.core;

/**
 * A CBusNetworkException subtype whose only addition is a message constructor.
 */
public class CBusNetworkOperationInProgressException extends CBusNetworkException
{
    public CBusNetworkOperationInProgressException(String message)
    {
        super(message);
    }
}

package com.brinono.cgate.cbus.core;

/**
 * A checked exception for unit spec errors that can be built with or without a message.
 */
public class CBusUnitSpecException extends Exception
{
    public CBusUnitSpecException()
    {
        super();
    }

    public CBusUnitSpecException(String message)
    {
        super(message);
    }
}

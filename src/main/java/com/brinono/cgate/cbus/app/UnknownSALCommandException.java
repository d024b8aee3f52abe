/*
 * A checked exception for SAL command errors that carries only a message.
 */
package com.brinono.cgate.cbus.app;

public class UnknownSALCommandException extends Exception
{
    public UnknownSALCommandException(String message)
    {
        super(message);
    }
}

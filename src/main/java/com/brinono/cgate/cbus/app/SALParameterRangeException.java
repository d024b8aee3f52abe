/*
 * A checked exception for SAL range errors that carries only a message.
 */
package com.brinono.cgate.cbus.app;

public class SALParameterRangeException extends Exception
{
    public SALParameterRangeException(String message)
    {
        super(message);
    }
}

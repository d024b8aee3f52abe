/*
 * ParameterException subtype built from a message alone, caught as ParameterException.
 */
package com.brinono.cgate.sys.expose;

public class ParameterOutOfRangeException extends ParameterException
{
    public ParameterOutOfRangeException(String message)
    {
        super(message);
    }
}

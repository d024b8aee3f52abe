/*
 * ParameterException subtype that always carries a caller-supplied message.
 */
package com.brinono.cgate.sys.expose;

public class ParameterNotFoundException extends ParameterException
{
    public ParameterNotFoundException(String message)
    {
        super(message);
    }
}

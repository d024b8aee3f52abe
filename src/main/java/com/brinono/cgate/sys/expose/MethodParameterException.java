/*
 * MethodException subtype with an optional message; without one, getMessage returns null.
 */
package com.brinono.cgate.sys.expose;

public class MethodParameterException extends MethodException
{
    public MethodParameterException()
    {
        super();
    }

    public MethodParameterException(String message)
    {
        super(message);
    }
}

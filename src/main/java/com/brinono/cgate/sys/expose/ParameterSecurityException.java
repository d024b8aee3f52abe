/*
 * ParameterException subtype with an optional message; the no-argument form leaves getMessage
 * null.
 */
package com.brinono.cgate.sys.expose;

public class ParameterSecurityException extends ParameterException
{
    public ParameterSecurityException()
    {
        super();
    }

    public ParameterSecurityException(String message)
    {
        super(message);
    }
}

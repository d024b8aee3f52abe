/*
 * Message-only ParameterException subtype; ParameterException handlers catch it.
 */
package com.brinono.cgate.sys.expose;

public class ParameterFormatException extends ParameterException
{
    public ParameterFormatException(String message)
    {
        super(message);
    }
}

/*
 * Checked base of the parameter exceptions, built with or without a message.
 */
package com.brinono.cgate.sys.expose;

public class ParameterException extends Exception
{
    public ParameterException()
    {
        super();
    }

    public ParameterException(String message)
    {
        super(message);
    }
}

/*
 * Checked base of the method exceptions; the message is optional.
 */
package com.brinono.cgate.sys.expose;

public class MethodException extends Exception
{
    public MethodException()
    {
        super();
    }

    public MethodException(String message)
    {
        super(message);
    }
}

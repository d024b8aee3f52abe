/*
 * Checked base exception of the pp package; each constructor hands its message and cause unchanged
 * to Exception.
 */
package com.brinono.cgate.cbus.pp;

public class PPException extends Exception
{
    public PPException()
    {
        super();
    }

    public PPException(String message)
    {
        super(message);
    }

    public PPException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

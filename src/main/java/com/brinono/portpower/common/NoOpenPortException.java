/*
 * Checked exception with an optional message and no state beyond Exception.
 */
package com.brinono.portpower.common;

public class NoOpenPortException extends Exception
{
    public NoOpenPortException()
    {
        super();
    }

    public NoOpenPortException(String message)
    {
        super(message);
    }
}

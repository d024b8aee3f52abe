/*
 * Checked exception with an optional message and no state beyond Exception.
 */
package com.brinono.portpower.common;

public class NoSuchPortException extends Exception
{
    public NoSuchPortException()
    {
        super();
    }

    public NoSuchPortException(String message)
    {
        super(message);
    }
}

/*
 * Checked exception with an optional message and no state beyond Exception.
 */
package com.brinono.portpower.common;

public class PortInUseException extends Exception
{
    public PortInUseException()
    {
        super();
    }

    public PortInUseException(String message)
    {
        super(message);
    }
}

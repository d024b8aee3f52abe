/*
 * Checked exception that always carries a message; it has no no-argument constructor.
 */
package com.brinono.portpower.common;

public class PortPluginException extends Exception
{
    public PortPluginException(String message)
    {
        super(message);
    }
}

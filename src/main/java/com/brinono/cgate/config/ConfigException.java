/*
 * Checked exception built from a message, a cause, or both; the cause stays reachable through
 * getCause.
 */
package com.brinono.cgate.config;

public class ConfigException extends Exception
{
    public ConfigException(String message)
    {
        super(message);
    }

    public ConfigException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ConfigException(Throwable cause)
    {
        super(cause);
    }
}

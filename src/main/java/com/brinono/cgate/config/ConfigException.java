package com.brinono.cgate.config;

public class ConfigException extends Exception
{
    public ConfigException(String message)
    {
        super(message);
    }
}

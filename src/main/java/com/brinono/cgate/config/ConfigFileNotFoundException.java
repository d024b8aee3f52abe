/*
 * ConfigException for a configuration file that cannot be found, with message and cause
 * constructors and a default message for the no-argument form.
 */
package com.brinono.cgate.config;

public class ConfigFileNotFoundException extends ConfigException {
    private static final long serialVersionUID = 7694324695331327286L;

    public ConfigFileNotFoundException() {
        super("Config file not found");
    }

    public ConfigFileNotFoundException(String message) {
        super(message);
    }

    public ConfigFileNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConfigFileNotFoundException(Throwable cause) {
        super(cause);
    }    
}

/*
 * ConfigException that ConfigBundle throws when a parameter name is not in the bundle; the
 * no-argument constructor supplies a default message, and the others pass message and cause
 * through.
 */
package com.brinono.cgate.config;

public class ConfigUnknownParameterException extends ConfigException {
    private static final long serialVersionUID = 7694324695331327286L;

    public ConfigUnknownParameterException() {
        super("Unknown config parameter");
    }

    public ConfigUnknownParameterException(String message) {
        super(message);
    }

    public ConfigUnknownParameterException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConfigUnknownParameterException(Throwable cause) {
        super(cause);
    }    
}

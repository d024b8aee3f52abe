/*
 * Checked exception for the event manager, with the four usual Exception constructors; the
 * no-argument form supplies a fixed default message.
 */
package com.brinono.cgate.cmd;

public class EventManagerException extends Exception {
    private static final long serialVersionUID = 9057534423398427444L;

    public EventManagerException() {
        super("event manager exception");
    }

    public EventManagerException(String message) {
        super(message);
    }

    public EventManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public EventManagerException(Throwable cause) {
        super(cause);
    }
}

/*
 * Checked exception for controlled-file operations, with the usual message and cause constructors
 * and a fixed default message when none is given.
 */
package com.brinono.cgate.file;

public class ControlledFileException extends Exception {
    private static final long serialVersionUID = 3240086550936370886L;

    public ControlledFileException() {
        super("ControlledFile exception");
    }

    public ControlledFileException(String message) {
        super(message);
    }

    public ControlledFileException(String message, Throwable cause) {
        super(message, cause);
    }

    public ControlledFileException(Throwable cause) {
        super(cause);
    }
}

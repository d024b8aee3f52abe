package com.brinono.portpower.common;

/**
 * Exception thrown when the requested communication parameters are not
 * supported
 */
public class UnsupportedCommOperationException extends Exception {

    /**
     * Fixed version number for serialization; the class declares no fields of its own.
     */
    private static final long serialVersionUID = 1L;

}

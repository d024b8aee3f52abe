/*
 * IOException subtype built only from a message, so IOException handlers also catch it.
 */
package com.brinono.cgate.cmd;

public class CgateSocketIOException extends java.io.IOException
{
    public CgateSocketIOException(String message)
    {
        super(message);
    }
}

/*
 * A checked exception for checksum errors that carries only a message.
 */
package com.brinono.cgate.cbus.core;

public class CBusChecksumException extends Exception
{
    public CBusChecksumException(String message)
    {
        super(message);
    }
}

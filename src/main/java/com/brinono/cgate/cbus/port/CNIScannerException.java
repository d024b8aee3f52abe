/*
 * A checked exception for CNI scanning errors that carries only a message.
 */
package com.brinono.cgate.cbus.port;

public class CNIScannerException extends Exception
{
    public CNIScannerException(String message)
    {
        super(message);
    }
}

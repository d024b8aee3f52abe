/*
 * Checked base of the address exceptions, built with or without a message.
 */
package com.brinono.cgate.sys;

public class AddressParseException extends Exception
{
    public AddressParseException()
    {
        super();
    }

    public AddressParseException(String message)
    {
        super(message);
    }
}

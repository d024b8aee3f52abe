/*
 * Subtype of AddressParseException, built with or without a message detail.
 */
package com.brinono.cgate.sys;

public class CanNotCreateException extends AddressParseException
{
    public CanNotCreateException()
    {
        super();
    }

    public CanNotCreateException(String message)
    {
        super(message);
    }
}

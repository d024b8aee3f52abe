/*
 * Message-only AddressParseException subtype, so AddressParseException handlers catch it.
 */
package com.brinono.cgate.sys;

public class AddressNotUniqueException extends AddressParseException
{
    public AddressNotUniqueException(String message)
    {
        super(message);
    }
}

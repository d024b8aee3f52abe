/*
 * AddressParseException subtype with an optional message; parse handlers catch it too.
 */
package com.brinono.cgate.sys;

public class AddressSyntaxException extends AddressParseException
{
    public AddressSyntaxException()
    {
        super();
    }

    public AddressSyntaxException(String message)
    {
        super(message);
    }
}

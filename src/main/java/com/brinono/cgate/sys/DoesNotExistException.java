/*
 * AddressParseException subtype; with no message given, getMessage returns null.
 */
package com.brinono.cgate.sys;

public class DoesNotExistException extends AddressParseException
{
    public DoesNotExistException()
    {
        super();
    }

    public DoesNotExistException(String message)
    {
        super(message);
    }
}

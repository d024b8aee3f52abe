/*
 * Message-only TagException subtype; TagException handlers catch it.
 */
package com.brinono.cgate.tag;

public class TagAddressException extends TagException
{
    public TagAddressException(String message)
    {
        super(message);
    }
}

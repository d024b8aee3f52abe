/*
 * TagException subtype taking only a message; catching TagException covers it.
 */
package com.brinono.cgate.tag;

public class TagUpdateException extends TagException
{
    public TagUpdateException(String message)
    {
        super(message);
    }
}

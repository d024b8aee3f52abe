/*
 * TagException subtype built from a message alone, caught as TagException.
 */
package com.brinono.cgate.tag;

public class TagWriteException extends TagException
{
    public TagWriteException(String message)
    {
        super(message);
    }
}

/*
 * Message-only subtype of TagException, covered by its handlers.
 */
package com.brinono.cgate.tag;

public class TagReadException extends TagException
{
    public TagReadException(String message)
    {
        super(message);
    }
}

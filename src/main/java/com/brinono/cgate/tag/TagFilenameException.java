/*
 * TagException subtype built from a message, caught by TagException handlers.
 */
package com.brinono.cgate.tag;

public class TagFilenameException extends TagException
{
    public TagFilenameException(String message)
    {
        super(message);
    }
}

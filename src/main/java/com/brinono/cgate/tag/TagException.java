/*
 * Checked base of the tag exceptions; the message is optional.
 */
package com.brinono.cgate.tag;

public class TagException extends Exception
{
    public TagException()
    {
        super();
    }

    public TagException(String message)
    {
        super(message);
    }
}

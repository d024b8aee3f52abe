/*
 * Message-only TagException subtype, caught wherever TagException is.
 */
package com.brinono.cgate.tag;

public class TagVerifyException extends TagException
{
    public TagVerifyException(String message)
    {
        super(message);
    }
}

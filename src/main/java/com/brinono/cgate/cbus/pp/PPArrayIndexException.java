package com.brinono.cgate.cbus.pp;

/**
 * A PPException subtype whose only addition is a message constructor.
 */
public class PPArrayIndexException extends PPException
{
    public PPArrayIndexException(String message)
    {
        super(message);
    }
}

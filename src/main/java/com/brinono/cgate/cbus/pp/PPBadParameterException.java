package com.brinono.cgate.cbus.pp;

/**
 * A PPException subtype whose only addition is a message constructor.
 */
public class PPBadParameterException extends PPException
{
    public PPBadParameterException(String message)
    {
        super(message);
    }
}

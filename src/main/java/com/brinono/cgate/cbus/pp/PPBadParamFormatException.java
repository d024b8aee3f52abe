package com.brinono.cgate.cbus.pp;

/**
 * A PPException subtype whose only addition is a message constructor.
 */
public class PPBadParamFormatException extends PPException
{
    public PPBadParamFormatException(String message)
    {
        super(message);
    }
}

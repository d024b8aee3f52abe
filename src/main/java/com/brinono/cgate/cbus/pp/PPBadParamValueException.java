package com.brinono.cgate.cbus.pp;

/**
 * A PPException subtype whose only addition is a message constructor.
 */
public class PPBadParamValueException extends PPException
{
    public PPBadParamValueException(String message)
    {
        super(message);
    }
}

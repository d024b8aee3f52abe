/*
 * A PPException subclass, so any handler catching PPException also catches it.
 */
package com.brinono.cgate.cbus.pp;

public class PPNoValidDataException extends PPException
{
    public PPNoValidDataException(String message)
    {
        super(message);
    }
}

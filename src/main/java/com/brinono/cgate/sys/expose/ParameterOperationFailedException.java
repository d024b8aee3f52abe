/*
 * Message-only subtype of ParameterException, covered by its handlers.
 */
package com.brinono.cgate.sys.expose;

public class ParameterOperationFailedException extends ParameterException
{
    public ParameterOperationFailedException(String message)
    {
        super(message);
    }
}

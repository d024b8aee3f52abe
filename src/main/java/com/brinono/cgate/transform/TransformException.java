/*
 * Checked exception for transform failures that carries either a message or an underlying cause.
 */
package com.brinono.cgate.transform;

public class TransformException extends Exception
{
    public TransformException(String message)
    {
        super(message);
    }

    public TransformException(Throwable cause)
    {
        super(cause);
    }
}

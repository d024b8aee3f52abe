/*
 * Checked exception that always carries a message; it has no no-argument constructor.
 */
package com.brinono.portpower.common;

public class StreamFailureException extends Exception
{
    public StreamFailureException(String message)
    {
        super(message);
    }
}

/*
 * Checked exception for patch handling; it is not a PPException subclass, so PPException handlers
 * do not catch it.
 */
package com.brinono.cgate.cbus.pp.patch;

public class PatchException extends Exception
{
    public PatchException(String message)
    {
        super(message);
    }

    public PatchException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

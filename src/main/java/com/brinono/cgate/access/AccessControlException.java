/*
 * Checked exception for access-control failures; each of the four constructors passes its message
 * and cause straight to Exception.
 */
package com.brinono.cgate.access;

public class AccessControlException extends Exception
{
    private static final long serialVersionUID = 308167004591945709L;

    public AccessControlException()
    {
        super();
    }

    public AccessControlException(String message)
    {
        super(message);
    }

    public AccessControlException(String message, Throwable throwable)
    {
        super(message, throwable);
    }

    public AccessControlException(Throwable throwable)
    {
        super(throwable);
    }
}

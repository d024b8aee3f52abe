/*
 * A checked exception that is a kind of AccessControlException and carries only a message.
 */
package com.brinono.cgate.access;

public class AccessNoMatchException extends AccessControlException
{
    public AccessNoMatchException(String message)
    {
        super(message);
    }
}

/*
 * Checked exception taking only a message and extending Exception directly.
 */
package com.brinono.cgate.sys.expose;

public class AccessControlSecurityException extends Exception
{
    public AccessControlSecurityException(String message)
    {
        super(message);
    }
}

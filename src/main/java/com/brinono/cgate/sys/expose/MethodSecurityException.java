/*
 * MethodException subtype built from a message only, caught by MethodException handlers.
 */
package com.brinono.cgate.sys.expose;

public class MethodSecurityException extends MethodException
{
    public MethodSecurityException(String message)
    {
        super(message);
    }
}

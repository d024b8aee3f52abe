/*
 * Message-only MethodException subtype; MethodException handlers catch it.
 */
package com.brinono.cgate.sys.expose;

public class MethodNotFoundException extends MethodException
{
    public MethodNotFoundException(String message)
    {
        super(message);
    }
}

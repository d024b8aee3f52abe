/*
 * Checked exception carrying only a message and extending Exception directly.
 */
package com.brinono.cgate.tag.base;

public class DeepTreeCopyException extends Exception
{
    public DeepTreeCopyException(String message)
    {
        super(message);
    }
}

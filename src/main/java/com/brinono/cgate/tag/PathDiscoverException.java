/*
 * Checked exception extending Exception directly, built from a message only.
 */
package com.brinono.cgate.tag;

public class PathDiscoverException extends Exception
{
    public PathDiscoverException(String message)
    {
        super(message);
    }
}

/*
 * Checked exception carrying only a message; it does not belong to the pp exception hierarchy.
 */
package com.brinono.cgate.cbus.topology;

public class TopologyException extends Exception
{
    public TopologyException(String message)
    {
        super(message);
    }
}

/*
 * Prepares a ward-off command: setup gets the network, code 1 and the application as one hex byte.
 */
package com.brinono.cgate.cbus.app.aircon;

import unnamed.CommandContext2;

public class CBusAirconSetWardOffCommand extends CBusAirconBaseCommand
{
    public CBusAirconSetWardOffCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void setWardOff(int network, int application)
    {
        setup(network, 1, toHexByte(application));
    }
}

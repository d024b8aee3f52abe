/*
 * Prepares a ward-on command: setup gets the network, code 121 and the application as one hex
 * byte.
 */
package com.brinono.cgate.cbus.app.aircon;

import unnamed.CommandContext2;

public class CBusAirconSetWardOnCommand extends CBusAirconBaseCommand
{
    public CBusAirconSetWardOnCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void setWardOn(int network, int application)
    {
        setup(network, 121, toHexByte(application));
    }
}

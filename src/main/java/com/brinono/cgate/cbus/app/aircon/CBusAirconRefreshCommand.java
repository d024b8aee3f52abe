/*
 * Prepares an aircon refresh: setup gets the network, code 33 and the application as one hex byte.
 */
package com.brinono.cgate.cbus.app.aircon;

import unnamed.CommandContext2;

public class CBusAirconRefreshCommand extends CBusAirconBaseCommand
{
    public CBusAirconRefreshCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void refresh(int network, int application)
    {
        // The application is the only payload; no group or flags are sent.
        setup(network, 33, toHexByte(application));
    }
}

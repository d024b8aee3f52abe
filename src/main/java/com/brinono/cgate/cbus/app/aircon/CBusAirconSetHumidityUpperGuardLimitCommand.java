/*
 * Prepares the humidity upper guard limit command: setup gets code 109 with application, group,
 * the padded percentage and one flags byte.
 */
package com.brinono.cgate.cbus.app.aircon;

import unnamed.CommandContext2;

public class CBusAirconSetHumidityUpperGuardLimitCommand extends CBusAirconBaseCommand
{
    public CBusAirconSetHumidityUpperGuardLimitCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void setHumidityUpperGuardLimit(int network, int application, int group, int percentage,
            int resolution, boolean forceUnlock)
    {
        // encodeFlags receives resolution and forceUnlock; its other three flag inputs are fixed
        // false.
        setup(network, 109, toHexByte(application) + toHexByte(group) + toHexPadded(percentage, 2) +
                toHexByte(encodeFlags(resolution, forceUnlock, false, false, false)));
    }
}

/*
 * Prepares the humidity setback limit command: setup gets code 125 with application, group, the
 * padded percentage and one flags byte.
 */
package com.brinono.cgate.cbus.app.aircon;

import unnamed.CommandContext2;

public class CBusAirconSetHumiditySetbackLimitCommand extends CBusAirconBaseCommand
{
    public CBusAirconSetHumiditySetbackLimitCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void setHumiditySetbackLimit(int network, int application, int group, int percentage, int resolution,
            boolean forceUnlock)
    {
        // Only resolution and forceUnlock reach encodeFlags; the other three flags are always
        // false.
        setup(network, 125, toHexByte(application) + toHexByte(group) + toHexPadded(percentage, 2) +
                toHexByte(encodeFlags(resolution, forceUnlock, false, false, false)));
    }
}

/*
 * Prepares the HVAC setback limit command: setup gets code 101 with application, group, the padded
 * temperature and one flags byte.
 */
package com.brinono.cgate.cbus.app.aircon;

import unnamed.CommandContext2;

public class CBusAirconSetHvacSetbackLimitCommand extends CBusAirconBaseCommand
{
    public CBusAirconSetHvacSetbackLimitCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void setHvacSetbackLimit(int network, int application, int group, int temperature, int temperatureUnit,
            boolean forceUnlock)
    {
        // Only temperatureUnit and forceUnlock reach encodeFlags; the other three flags are always
        // false.
        setup(network, 101, toHexByte(application) + toHexByte(group) + toHexPadded(temperature, 2) +
                toHexByte(encodeFlags(temperatureUnit, forceUnlock, false, false, false)));
    }

}

/*
 * Prepares the HVAC upper guard limit command: setup gets code 85 with application, group, the
 * padded temperature and one flags byte.
 */
package com.brinono.cgate.cbus.app.aircon;

import unnamed.CommandContext2;

public class CBusAirconSetHvacUpperGuardLimitCommand extends CBusAirconBaseCommand
{
    public CBusAirconSetHvacUpperGuardLimitCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void setHvacUpperGuardLimit(int network, int application, int group, int temperature,
            int temperatureUnit, boolean forceUnlock)
    {
        // temperatureUnit and forceUnlock go into the flags byte; the remaining three flags are
        // fixed false.
        setup(network, 85, toHexByte(application) + toHexByte(group) + toHexPadded(temperature, 2) +
                toHexByte(encodeFlags(temperatureUnit, forceUnlock, false, false, false)));
    }
}

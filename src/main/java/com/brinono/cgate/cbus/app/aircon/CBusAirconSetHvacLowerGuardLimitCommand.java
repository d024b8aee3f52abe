/*
 * Prepares the HVAC lower guard limit command: setup gets code 93 with application, group, the
 * padded temperature and one flags byte.
 */
package com.brinono.cgate.cbus.app.aircon;

import unnamed.CommandContext2;

public class CBusAirconSetHvacLowerGuardLimitCommand extends CBusAirconBaseCommand
{
    public CBusAirconSetHvacLowerGuardLimitCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void setHvacLowerGuardLimit(int network, int application, int group, int temperature, int temperatureUnit,
            boolean forceUnlock)
    {
        // temperatureUnit and forceUnlock go into the flags byte; the remaining three flags are
        // fixed false.
        setup(network, 93, toHexByte(application) + toHexByte(group) + toHexPadded(temperature, 2) +
                toHexByte(encodeFlags(temperatureUnit, forceUnlock, false, false, false)));
    }
}

package com.brinono.cgate.cbus.app.aircon;

import unnamed.CommandContext2;

/**
 * Sets the upper HVAC temperature guard limit for one zone group.
 */
public class CBusAirconSetHvacUpperGuardLimitCommand extends CBusAirconBaseCommand
{
    public CBusAirconSetHvacUpperGuardLimitCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void setHvacUpperGuardLimit(int network, int application, int group, int temperature,
            int temperatureUnit, boolean forceUnlock)
    {
        // Same layout as the lower guard limit; only the command code differs.
        setCommand(network, 85, hexByte(application) + hexByte(group) + hexValue(temperature, 2) +
                hexByte(packFlags(temperatureUnit, forceUnlock, false, false, false)));
    }
}

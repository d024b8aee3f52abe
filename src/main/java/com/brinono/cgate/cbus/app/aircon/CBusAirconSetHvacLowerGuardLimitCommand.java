package com.brinono.cgate.cbus.app.aircon;

import unnamed.CommandContext2;

/**
 * Sets the lower HVAC temperature guard limit for one zone group.
 */
public class CBusAirconSetHvacLowerGuardLimitCommand extends CBusAirconBaseCommand
{
    public CBusAirconSetHvacLowerGuardLimitCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void setHvacLowerGuardLimit(int network, int application, int group, int temperature, int temperatureUnit,
            boolean forceUnlock)
    {
        // The temperature goes through hexValue with width 2. The flags byte packs temperatureUnit
        // and forceUnlock, and the other flags are always false.
        setCommand(network, 93, hexByte(application) + hexByte(group) + hexValue(temperature, 2) +
                hexByte(packFlags(temperatureUnit, forceUnlock, false, false, false)));
    }
}

package com.brinono.cgate.cbus.app.aircon;

import unnamed.CommandContext2;

/**
 * Sets the HVAC temperature setback limit for one zone group.
 */
public class CBusAirconSetHvacSetbackLimitCommand extends CBusAirconBaseCommand
{
    public CBusAirconSetHvacSetbackLimitCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void setHvacSetbackLimit(int network, int application, int group, int temperature, int temperatureUnit,
            boolean forceUnlock)
    {
        // Application, group, temperature, then a flags byte that carries only temperatureUnit and
        // forceUnlock.
        setCommand(network, 101, hexByte(application) + hexByte(group) + hexValue(temperature, 2) +
                hexByte(packFlags(temperatureUnit, forceUnlock, false, false, false)));
    }

}

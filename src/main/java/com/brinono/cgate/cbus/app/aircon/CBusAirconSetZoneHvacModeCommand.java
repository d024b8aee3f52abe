package com.brinono.cgate.cbus.app.aircon;

import unnamed.CommandContext2;

/**
 * Sets a zone's HVAC mode together with its target and auto options.
 */
public class CBusAirconSetZoneHvacModeCommand extends CBusAirconBaseCommand
{
    public CBusAirconSetZoneHvacModeCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void setZoneHvacMode(int network, int application, int group, int mode, boolean requestMode, boolean heat,
            boolean cool, boolean auto, int modeTarget, int temperatureUnit, int autoModeOptions)
    {
        // requestMode, heat, cool and auto share one byte with mode, packed in argument order. The
        // target, temperatureUnit at width 2 and the auto options follow.
        setCommand(network, 47, hexByte(application) + hexByte(group) +
                hexByte(packFlags(mode, requestMode, heat, cool, auto)) +
                hexByte(modeTarget) + hexValue(temperatureUnit, 2) + hexByte(autoModeOptions));
    }
}

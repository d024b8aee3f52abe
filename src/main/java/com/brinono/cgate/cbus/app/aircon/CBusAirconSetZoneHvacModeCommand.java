/*
 * Prepares the zone HVAC mode command with code 47. The payload holds application, group, a flags
 * byte, modeTarget, the padded temperatureUnit and autoModeOptions, in that order.
 */
package com.brinono.cgate.cbus.app.aircon;

import unnamed.CommandContext2;

public class CBusAirconSetZoneHvacModeCommand extends CBusAirconBaseCommand
{
    public CBusAirconSetZoneHvacModeCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void setZoneHvacMode(int network, int application, int group, int mode, boolean requestMode, boolean heat,
            boolean cool, boolean auto, int modeTarget, int temperatureUnit, int autoModeOptions)
    {
        // encodeFlags packs mode with requestMode, heat, cool and auto, in argument order.
        setup(network, 47, toHexByte(application) + toHexByte(group) +
                toHexByte(encodeFlags(mode, requestMode, heat, cool, auto)) +
                toHexByte(modeTarget) + toHexPadded(temperatureUnit, 2) + toHexByte(autoModeOptions));
    }
}

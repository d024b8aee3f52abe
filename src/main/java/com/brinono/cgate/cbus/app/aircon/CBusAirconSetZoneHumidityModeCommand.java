/*
 * Prepares the zone humidity mode command with code 71. The payload holds application, group, a
 * flags byte, modeTarget, the padded resolution and autoModeOptions, in that order.
 */
package com.brinono.cgate.cbus.app.aircon;

import unnamed.CommandContext2;

public class CBusAirconSetZoneHumidityModeCommand extends CBusAirconBaseCommand
{
    public CBusAirconSetZoneHumidityModeCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void setZoneHumidityMode(int network, int application, int group, int mode, boolean dehumidify,
            boolean reHumidify, boolean dehumidifyNow, boolean auto, int modeTarget, int resolution,
            int autoModeOptions)
    {
        // encodeFlags packs mode with dehumidify, reHumidify, dehumidifyNow and auto, in argument
        // order.
        setup(network, 71, toHexByte(application) + toHexByte(group) +
                toHexByte(encodeFlags(mode, dehumidify, reHumidify, dehumidifyNow, auto)) +
                toHexByte(modeTarget) + toHexPadded(resolution, 2) + toHexByte(autoModeOptions));
    }
}

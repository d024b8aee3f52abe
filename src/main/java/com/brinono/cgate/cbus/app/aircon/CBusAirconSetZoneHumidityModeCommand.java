package com.brinono.cgate.cbus.app.aircon;

import unnamed.CommandContext2;

/**
 * Sets a zone's humidity mode together with its target and auto options.
 */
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
        // The four booleans share one byte with mode, packed in argument order. After that byte
        // come the target, the resolution at width 2, and the auto options.
        setCommand(network, 71, hexByte(application) + hexByte(group) +
                hexByte(packFlags(mode, dehumidify, reHumidify, dehumidifyNow, auto)) +
                hexByte(modeTarget) + hexValue(resolution, 2) + hexByte(autoModeOptions));
    }
}

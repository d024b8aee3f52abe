/*
 * Base for the air-conditioning commands. encodeFlags packs the mode into the low 3 bits and sets
 * four option bits; for example, mode 3 with raw level and guard gives 0x2B.
 */
package com.brinono.cgate.cbus.app.aircon;

import unnamed.CommandContext2;
import unnamed.PacketCommand;

public class CBusAirconBaseCommand extends PacketCommand
{
	public CBusAirconBaseCommand(CommandContext2 cc)
	{
		super(cc);
	}

	public static int encodeFlags(int mode, boolean rawLevel, boolean setbackEnabled,
		boolean guardEnabled, boolean useAuxLevel)
	{
		return (mode & 7) + (rawLevel ? 8 : 0) + (setbackEnabled ? 0x10 : 0) + (guardEnabled ? 0x20 : 0) + (useAuxLevel ? 0x40 : 0);
	}
}

/*
 * Builds the outgoing packet that sets one enable network variable to a value.
 */
package com.brinono.cgate.cbus.app.enablecontrol;

import unnamed.CommandContext2;
import unnamed.PacketCommand;

/**
 * ENABLE SET command.
 */
public class CBusEnableSetCommand extends PacketCommand
{
	public CBusEnableSetCommand(CommandContext2 cxt) { super(cxt); }
	
	public final void setupEnableSet(int networkAddress, int enableAddress, int enableValue)
    {
        addressHex = toHexByte(networkAddress);
        // The data is three bytes (0x02, variable address, value), which matches dataLength 3;
        // handleResponse decodes 0x02 items in the same layout.
        dataHex = "02" + toHexByte(enableAddress) + toHexByte(enableValue);
        
        command = "\\05" + addressHex + "00" + dataHex;

        expectedCount = 0;
        dataLength = 3;
    }
}

/*
 * Builds a fixed-data request packet for the given address, expecting no reply; its data is the
 * two bytes of 1103.
 */
package com.brinono.cgate.cbus.app.clock;

import unnamed.CommandContext2;
import unnamed.PacketCommand;

public class CBusClockRequestRefreshCommand extends PacketCommand
{
    public CBusClockRequestRefreshCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void waitMillis(int network)
    {
        addressHex = toHexByte(network);
        dataHex = "1103";
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        dataLength = 2;
    }
}

/*
 * Builds the packet text that broadcasts a time; setTime fills the address, the data hex and the
 * full command, and expects no reply.
 */
package com.brinono.cgate.cbus.app.clock;

import unnamed.CommandContext2;
import unnamed.PacketCommand;

public class CBusClockTimeCommand extends PacketCommand
{
    public CBusClockTimeCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void setTime(int network, int hour, int min, int sec, int daylight)
    {
        addressHex = toHexByte(network);
        dataHex = "0D01" + toHexByte(hour) + toHexByte(min) + toHexByte(sec) + toHexByte(daylight);
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        // 6 counts two bytes of 0D01 plus one each for hour, minute, second and daylight.
        dataLength = 6;
    }
}

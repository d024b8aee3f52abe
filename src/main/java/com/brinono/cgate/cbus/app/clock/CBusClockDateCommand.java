/*
 * Builds the packet text that broadcasts a date; setDate fills the address, the data hex and the
 * full command, and expects no reply.
 */
package com.brinono.cgate.cbus.app.clock;

import unnamed.CommandContext2;
import unnamed.PacketCommand;

public class CBusClockDateCommand extends PacketCommand
{
    public CBusClockDateCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void setDate(int network, int year, int month, int day, int dayOfWeek)
    {
        addressHex = toHexByte(network);
        dataHex = "0E02" + toHexPadded(year, 2) + toHexByte(month) + toHexByte(day) + toHexByte(dayOfWeek);
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        // 7 counts two bytes of 0E02, two for the year, and one each for month, day and day of
        // week.
        dataLength = 7;
    }
}

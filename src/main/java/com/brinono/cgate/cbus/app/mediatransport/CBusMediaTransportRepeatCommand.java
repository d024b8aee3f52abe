/*
 * Encodes a request with group and operation data bytes as hex text in the inherited packet
 * fields.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusMediaTransportRepeatCommand extends PacketCommand
{
    public CBusMediaTransportRepeatCommand(CommandContext2 context)
    {
        super(context);
    }

    // command code 50 with two data bytes: group and operation
    public final void encodeRepeat(int network, int group, int operation)
    {
        addressHex = toHexByte(network);
        // 50 >> 3 is 6; the low three bits of 50 are 2, the same as the data count.
        dataHex = toHexByte(buildByte(false, 50 >> 3, 2)) + toHexByte(group) + toHexByte(operation);
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        dataLength = 3;
    }
}

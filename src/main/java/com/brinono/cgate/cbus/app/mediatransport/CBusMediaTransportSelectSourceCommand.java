/*
 * Encodes a request with a group byte and an operation byte into the inherited hex packet fields.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusMediaTransportSelectSourceCommand extends PacketCommand
{
    public CBusMediaTransportSelectSourceCommand(CommandContext2 context)
    {
        super(context);
    }

    // command code 18 with two data bytes: group and operation
    public final void encodeSelectSource(int network, int group, int operation)
    {
        addressHex = toHexByte(network);
        // 18 >> 3 is 2; the dropped low bits of 18 are also 2, the data count.
        dataHex = toHexByte(buildByte(false, 18 >> 3, 2)) + toHexByte(group) + toHexByte(operation);
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        dataLength = 3;
    }
}

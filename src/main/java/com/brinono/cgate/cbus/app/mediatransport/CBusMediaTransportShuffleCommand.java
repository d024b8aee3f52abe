/*
 * Encodes a request with group and operation data bytes into the inherited hex packet fields.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusMediaTransportShuffleCommand extends PacketCommand
{
    public CBusMediaTransportShuffleCommand(CommandContext2 context)
    {
        super(context);
    }

    // command code 42 with two data bytes: group and operation
    public final void encodeShuffle(int network, int group, int operation)
    {
        addressHex = toHexByte(network);
        // 42 >> 3 is 5; the low three bits of 42 are 2, which is the count passed.
        dataHex = toHexByte(buildByte(false, 42 >> 3, 2)) + toHexByte(group) + toHexByte(operation);
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        dataLength = 3;
    }
}

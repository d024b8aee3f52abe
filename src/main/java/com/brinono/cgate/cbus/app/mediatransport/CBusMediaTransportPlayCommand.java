/*
 * Encodes a request carrying only a group byte into the inherited hex packet fields for one
 * network.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusMediaTransportPlayCommand extends PacketCommand
{
    public CBusMediaTransportPlayCommand(CommandContext2 context)
    {
        super(context);
    }

    // command code 121 with one data byte: group
    public final void encodePlay(int network, int group)
    {
        addressHex = toHexByte(network);
        // 121 >> 3 gives 15; the dropped low bits of 121 are 1, the count.
        dataHex = toHexByte(buildByte(false, 121 >> 3, 1)) + toHexByte(group);
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        // Two counts the header byte and the single group byte.
        dataLength = 2;
    }
}

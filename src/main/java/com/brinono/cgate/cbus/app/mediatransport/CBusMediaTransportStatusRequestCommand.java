/*
 * Encodes a request carrying just a group byte as hex text in the inherited packet fields.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusMediaTransportStatusRequestCommand extends PacketCommand
{
    public CBusMediaTransportStatusRequestCommand(CommandContext2 context)
    {
        super(context);
    }

    // command code 113 with one data byte: group
    public final void encodeStatusRequest(int network, int group)
    {
        addressHex = toHexByte(network);
        // 113 >> 3 is 14; the low three bits of 113 are 1, the count.
        dataHex = toHexByte(buildByte(false, 113 >> 3, 1)) + toHexByte(group);
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        dataLength = 2;
    }
}

/*
 * Encodes a request carrying only a group byte as hex text in the inherited packet fields.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusMediaTransportStopCommand extends PacketCommand
{
    public CBusMediaTransportStopCommand(CommandContext2 context)
    {
        super(context);
    }

    // command code 0 with one data byte: group
    public final void encodeStop(int network, int group)
    {
        addressHex = toHexByte(network);
        dataHex = toHexByte(buildByte(false, 0, 1)) + toHexByte(group);
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        // Two is the header byte plus the group byte.
        dataLength = 2;
    }
}

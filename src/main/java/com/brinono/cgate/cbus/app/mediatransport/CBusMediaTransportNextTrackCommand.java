/*
 * Sets the inherited packet fields to the hex form of a request with group and operation data
 * bytes.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusMediaTransportNextTrackCommand extends PacketCommand
{
    public CBusMediaTransportNextTrackCommand(CommandContext2 context)
    {
        super(context);
    }

    // command code 74 with two data bytes: group and operation
    public final void encodeNextTrack(int network, int group, int operation)
    {
        addressHex = toHexByte(network);
        // 74 >> 3 is 9; the dropped low bits of 74 are 2, equal to the count given.
        dataHex = toHexByte(buildByte(false, 74 >> 3, 2)) + toHexByte(group) + toHexByte(operation);
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        dataLength = 3;
    }
}

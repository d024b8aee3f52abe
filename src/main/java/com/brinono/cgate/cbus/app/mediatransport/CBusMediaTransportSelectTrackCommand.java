/*
 * Encodes a request holding a group byte and a four-byte index as hex text in the inherited packet
 * fields.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusMediaTransportSelectTrackCommand extends PacketCommand
{
    public CBusMediaTransportSelectTrackCommand(CommandContext2 context)
    {
        super(context);
    }

    // command code 37 with five data bytes: group and a four-byte index
    public final void encodeSelectTrack(int network, int group, int index)
    {
        addressHex = toHexByte(network);
        dataHex = toHexByte(buildByte(false, 37 >> 3, 5)) + toHexByte(group) + toHexPadded(index, 4);
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        // Six is the header byte, the group byte and the four index bytes.
        dataLength = 6;
    }
}

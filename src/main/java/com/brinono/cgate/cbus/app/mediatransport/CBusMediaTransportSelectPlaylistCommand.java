/*
 * Encodes a request carrying a group byte and a two-byte index as hex text in the inherited packet
 * fields.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusMediaTransportSelectPlaylistCommand extends PacketCommand
{
    public CBusMediaTransportSelectPlaylistCommand(CommandContext2 context)
    {
        super(context);
    }

    // command code 27 with three data bytes: group and a two-byte index
    public final void encodeSelectPlaylist(int network, int group, int index)
    {
        addressHex = toHexByte(network);
        // The index is padded with width argument 2, which together with the group byte makes the
        // count 3.
        dataHex = toHexByte(buildByte(false, 27 >> 3, 3)) + toHexByte(group) + toHexPadded(index, 2);
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        dataLength = 4;
    }
}

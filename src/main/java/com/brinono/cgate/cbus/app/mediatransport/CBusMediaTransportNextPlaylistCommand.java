/*
 * Encodes a request with a group byte and an operation byte as hex text in the inherited packet
 * fields.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusMediaTransportNextPlaylistCommand extends PacketCommand
{
    public CBusMediaTransportNextPlaylistCommand(CommandContext2 context)
    {
        super(context);
    }

    // command code 66 with two data bytes: group and operation
    public final void encodeNextPlaylist(int network, int group, int operation)
    {
        addressHex = toHexByte(network);
        dataHex = toHexByte(buildByte(false, 66 >> 3, 2)) + toHexByte(group) + toHexByte(operation);
        // The string literal is a backslash followed by 05, then the network byte, a 00 byte and
        // the data bytes.
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        dataLength = 3;
    }
}

/*
 * Builds hex packet text for one network, carrying a group byte and an operation byte, in
 * inherited fields.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusMediaTransportNextSourceCommand extends PacketCommand
{
    public CBusMediaTransportNextSourceCommand(CommandContext2 context)
    {
        super(context);
    }

    // command code 58 with two data bytes: group and operation
    public final void encodeNextSource(int network, int group, int operation)
    {
        addressHex = toHexByte(network);
        dataHex = toHexByte(buildByte(false, 58 >> 3, 2)) + toHexByte(group) + toHexByte(operation);
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        // Three counts the header byte from buildByte plus the group and operation bytes.
        dataLength = 3;
    }
}

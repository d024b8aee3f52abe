/*
 * Puts the hex text of a request with a group byte and an operation byte into the inherited packet
 * fields.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusMediaTransportRewindCommand extends PacketCommand
{
    public CBusMediaTransportRewindCommand(CommandContext2 context)
    {
        super(context);
    }

    // command code 90 with two data bytes: group and operation
    public final void encodeRewind(int network, int group, int operation)
    {
        addressHex = toHexByte(network);
        dataHex = toHexByte(buildByte(false, 90 >> 3, 2)) + toHexByte(group) + toHexByte(operation);
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        // The header byte plus the group and operation bytes give three.
        dataLength = 3;
    }
}

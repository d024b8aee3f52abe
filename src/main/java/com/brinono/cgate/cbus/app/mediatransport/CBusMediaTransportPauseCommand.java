/*
 * Encodes a request carrying group and operation bytes into the inherited hex packet fields for
 * one network.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusMediaTransportPauseCommand extends PacketCommand
{
    public CBusMediaTransportPauseCommand(CommandContext2 context)
    {
        super(context);
    }

    // command code 10 with two data bytes: group and operation
    public final void encodePause(int network, int group, int operation)
    {
        addressHex = toHexByte(network);
        // 10 >> 3 is 1, so buildByte receives the code 1 with a count of 2.
        dataHex = toHexByte(buildByte(false, 10 >> 3, 2)) + toHexByte(group) + toHexByte(operation);
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        dataLength = 3;
    }
}

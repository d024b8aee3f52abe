/*
 * Writes the hex text of a request holding a group byte and an operation byte into the inherited
 * packet fields for one network.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusMediaTransportForwardCommand extends PacketCommand
{
    public CBusMediaTransportForwardCommand(CommandContext2 context)
    {
        super(context);
    }

    // command code 82 with two data bytes: group and operation
    public final void encodeForward(int network, int group, int operation)
    {
        addressHex = toHexByte(network);
        // 82 >> 3 keeps 10 and drops the low three bits, 2, which match the data count passed
        // beside it.
        dataHex = toHexByte(buildByte(false, 82 >> 3, 2)) + toHexByte(group) + toHexByte(operation);
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        dataLength = 3;
    }
}

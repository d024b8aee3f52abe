/*
 * Encodes a request carrying group and operation bytes as hex text in the inherited packet fields.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusMediaTransportSourcePowerCommand extends PacketCommand
{
    public CBusMediaTransportSourcePowerCommand(CommandContext2 context)
    {
        super(context);
    }

    // command code 98 with two data bytes: group and operation
    public final void encodeSourcePower(int network, int group, int operation)
    {
        addressHex = toHexByte(network);
        // 98 >> 3 is 12; the low three bits of 98 are 2, matching the data count.
        dataHex = toHexByte(buildByte(false, 98 >> 3, 2)) + toHexByte(group) + toHexByte(operation);
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        dataLength = 3;
    }
}

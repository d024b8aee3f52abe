/*
 * Encodes a request with a group byte, a packed byte and a hex-encoded name into the inherited
 * packet fields.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusMediaTransportSourceNameCommand extends PacketCommand
{
    public CBusMediaTransportSourceNameCommand(CommandContext2 context)
    {
        super(context);
    }

    // name is hex encoded, two characters per data byte
    public final void encodeSourceName(int network, int group, int form, int option, int str, String name)
    {
        addressHex = toHexByte(network);
        int p = name.length() / 2;
        // Form fills bits 6-7, option bits 3-5 and str bits 0-2, so form 1, option 2, str 5 gives
        // 0x55.
        dataHex = toHexByte(buildByte(true, 2, p + 2)) + toHexByte(group) + toHexByte(((form & 3) << 6) + ((option & 7) << 3) + (str & 7)) + name;
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        dataLength = p + 3;
    }
}

package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusMediaTransportTrackNameCommand extends PacketCommand
{
    public CBusMediaTransportTrackNameCommand(CommandContext2 context)
    {
        super(context);
    }

    // name is hex encoded, two characters per data byte
    public final void encodeTrackName(int network, int group, int form, int option, int characterNo, String name)
    {
        addressHex = toHexByte(network);
        int n = name.length() / 2;
        // Form goes to bits 6-7, option to bits 3-5 and characterNo to bits 0-2. Form 0, option
        // 3, characterNo 1 gives 0x19.
        dataHex = toHexByte(buildByte(true, 4, n + 2)) + toHexByte(group) + toHexByte(((form & 3) << 6) + ((option & 7) << 3) + (characterNo & 7)) + name;
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        dataLength = n + 3;
    }
}

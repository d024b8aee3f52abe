package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusMediaTransportPlaylistNameCommand extends PacketCommand
{
    public CBusMediaTransportPlaylistNameCommand(CommandContext2 context)
    {
        super(context);
    }

    // pattern is hex encoded, two characters per data byte
    public final void encodePlaylistName(int network, int group, int form, int option, int characterNo, String pattern)
    {
        addressHex = toHexByte(network);
        int p = pattern.length() / 2;
        // The option byte has form in bits 6-7, option in bits 3-5 and characterNo in bits 0-2.
        // Form 2, option 1, characterNo 3 gives 0x8B.
        dataHex = toHexByte(buildByte(true, 5, p + 2)) + toHexByte(group) + toHexByte(((form & 3) << 6) + ((option & 7) << 3) + (characterNo & 7)) + pattern;
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        dataLength = p + 3;
    }
}

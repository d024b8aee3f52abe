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
        // The option byte keeps only bit 1 of form, moved to bit 7, with option in bits 3-4 and
        // characterNo in bits 0-1. Form 2, option 1, characterNo 3 gives 0x8B.
        dataHex = toHexByte(buildByte(true, 5, p + 2)) + toHexByte(group) + toHexByte(((form & 2) << 6) + ((option & 3) << 3) + (characterNo & 3)) + pattern;
        command = "\\05" + addressHex + "00" + dataHex;
        expectedCount = 0;
        dataLength = p + 3;
    }
}

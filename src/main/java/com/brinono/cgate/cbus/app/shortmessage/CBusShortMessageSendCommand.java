package com.brinono.cgate.cbus.app.shortmessage;

import unnamed.CommandContext2;
import unnamed.PacketCommand;

public class CBusShortMessageSendCommand extends PacketCommand {
    public CBusShortMessageSendCommand(CommandContext2 commandContext) {
        super(commandContext);
    }

    public final void buildSend(int unitAddress, int total, int sequence, int infoType, int number, int symbol, String text) {
        this.addressHex = toHexByte(unitAddress);
        boolean hasNumber = false;
        if (number >= 0) {
            hasNumber = true;
        }
        boolean hasSymbol = false;
        if (symbol >= 0) {
            hasSymbol = true;
        }
        this.dataLength = 3;
        this.dataLength += (hasNumber) ? 2 : 0;
        this.dataLength += (hasSymbol) ? 1 : 0;
        // The text is counted as two hex characters per byte.
        this.dataLength += text.length() / 2;
        // The top bit is set and the data length after this byte goes in the low 5 bits. For example,
        // number, symbol and 14 text bytes give 3+2+1+14=20, so the byte is 0x93.
        int lengthByte = 128 + ((this.dataLength - 1) & 0x1F);
        // Total and sequence are packed as 3 bits each. Total 3 with sequence 2 becomes 0x1A.
        this.dataHex = toHexByte(lengthByte) + toHexByte(((total & 0x7) << 3) + (sequence & 0x7)) + toHexByte((infoType & 0x3F) + ((hasNumber) ? 64 : 0) + ((hasSymbol) ? 128 : 0)) + ((hasNumber) ? toHexPadded(number, 2) : "") + ((hasSymbol) ? toHexByte(symbol) : "") + text;
        this.command = "\\05" + this.addressHex + "00" + this.dataHex;
        this.expectedCount = 0;
    }
}

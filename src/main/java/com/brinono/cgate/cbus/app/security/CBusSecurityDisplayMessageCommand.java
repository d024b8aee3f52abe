/*
 * Builds a packet carrying an optional message already in hex form. Its leading data byte grows
 * with the message size, and dataLength tracks the byte count.
 */
package com.brinono.cgate.cbus.app.security;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusSecurityDisplayMessageCommand extends PacketCommand
{
    public CBusSecurityDisplayMessageCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void logOutput(int application, String message)
    {
        this.addressHex = toHexByte(application);
        // A null or empty message skips the length arithmetic and sends a fixed two-byte data
        // string.
        if ((message == null) || (message.length() == 0))
        {
            this.dataHex = "E1A6";
            this.dataLength = 2;
        }
        else
        {
            // the message is hex encoded, two characters per byte
            int length = message.length() / 2 + 1;
            // A 10-character message gives length 6, header value 224 + 6 = 230 and dataLength 7.
            // Integer division drops an odd last character, so 5 characters give length 3.
            this.dataHex = (toHexByte(224 + length) + "A6" + message);
            this.dataLength = (length + 1);
        }
        this.command = ("\\05" + this.addressHex + "00" + this.dataHex);
        this.expectedCount = 0;
    }
}

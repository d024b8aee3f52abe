/*
 * Builds a two-byte tamper packet. The raise flag picks one of two fixed data strings, and the
 * address, command layout and counts are the same either way.
 */
package com.brinono.cgate.cbus.app.security;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusSecurityTamperCommand extends PacketCommand
{
    public CBusSecurityTamperCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void tamper(int application, boolean raise)
    {
        this.addressHex = toHexByte(application);
        if (raise)
            this.dataHex = "79A3";
        else
            this.dataHex = "01A3";
        this.command = ("\\05" + this.addressHex + "00" + this.dataHex);
        this.expectedCount = 0;
        this.dataLength = 2;
    }
}

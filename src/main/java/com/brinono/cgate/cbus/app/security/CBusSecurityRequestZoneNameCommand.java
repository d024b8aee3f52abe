/*
 * Builds a packet asking for a zone's name. The zone number goes through toHexByte and follows a
 * fixed prefix, giving three data bytes and an expected count of zero.
 */
package com.brinono.cgate.cbus.app.security;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusSecurityRequestZoneNameCommand extends PacketCommand
{
    public CBusSecurityRequestZoneNameCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void requestZoneName(int application, int zone)
    {
        this.addressHex = toHexByte(application);
        this.dataHex = "0AA7" + toHexByte(zone);
        this.command = ("\\05" + this.addressHex + "00" + this.dataHex);
        this.expectedCount = 0;
        this.dataLength = 3;
    }
}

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
        this.application = toHexByte(application);
        // The zone goes out as one hex byte after the fixed 0A A7, giving three data bytes.
        this.data = "0AA7" + toHexByte(zone);
        this.command = ("\\05" + this.application + "00" + this.data);
        this.flags = 0;
        this.dataLength = 3;
    }
}

package com.brinono.cgate.cbus.app.security;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusSecurityRaiseAlarmCommand extends PacketCommand
{
    public CBusSecurityRaiseAlarmCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void waitMillis(int application)
    {
        this.application = toHexByte(application);
        // This is a fixed two-byte payload. Only the application varies, so dataLength stays 2.
        this.data = "79A4";
        this.command = ("\\05" + this.application + "00" + this.data);
        this.flags = 0;
        this.dataLength = 2;
    }
}

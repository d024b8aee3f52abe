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
        this.application = toHexByte(application);
        // Raise and drop share the A3 byte and differ only in the leading byte, 79 versus 01.
        if (raise)
            this.data = "79A3";
        else
            this.data = "01A3";
        this.command = ("\\05" + this.application + "00" + this.data);
        this.flags = 0;
        this.dataLength = 2;
    }
}

package com.brinono.cgate.cbus.app.security;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusSecurityEmulateKeypadCommand extends PacketCommand
{
    public CBusSecurityEmulateKeypadCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void logOutput(int application, String key)
    {
        this.application = toHexByte(application);
        // key is appended exactly as given, so it must already be hex. dataLength 3 counts it as a
        // single byte.
        this.data = ("0AA5" + key);
        this.command = ("\\05" + this.application + "00" + this.data);
        this.flags = 0;
        this.dataLength = 3;
    }
}

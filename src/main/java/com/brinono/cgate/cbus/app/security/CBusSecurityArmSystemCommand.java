package com.brinono.cgate.cbus.app.security;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusSecurityArmSystemCommand extends PacketCommand
{
    public CBusSecurityArmSystemCommand(CommandContext2 context)
    {
        super(context);
    }

    /**
     * The payload is the two fixed bytes 0A A2 plus the arm mode as one byte, hence dataLength 3.
     */
    public final void armSystem(int application, int armMode)
    {
        this.application = toHexByte(application);
        this.data = "0AA2" + toHexByte(armMode);
        // This is built last because it joins the already converted application and data fields.
        this.command = ("\\05" + this.application + "00" + this.data);
        this.flags = 0;
        this.dataLength = 3;
    }
}

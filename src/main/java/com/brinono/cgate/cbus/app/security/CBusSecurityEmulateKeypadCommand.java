/*
 * Builds an emulated keypad packet. The key string is appended to the data unchanged, with no
 * conversion or length check, while dataLength stays fixed at 3.
 */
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
        this.addressHex = toHexByte(application);
        this.dataHex = ("0AA5" + key);
        this.command = ("\\05" + this.addressHex + "00" + this.dataHex);
        this.expectedCount = 0;
        this.dataLength = 3;
    }
}

/*
 * Builds a raise-alarm packet with fixed two-byte data. waitMillis takes only the application
 * number; every other field it sets is a constant.
 */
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
        this.addressHex = toHexByte(application);
        this.dataHex = "79A4";
        this.command = ("\\05" + this.addressHex + "00" + this.dataHex);
        this.expectedCount = 0;
        this.dataLength = 2;
    }
}

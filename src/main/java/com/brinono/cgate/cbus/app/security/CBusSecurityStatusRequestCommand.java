/*
 * Builds a status request whose data byte is offset from 160 by the status number. Status 1 yields
 * 160 and status 2 yields 161, before toHexByte formats the value.
 */
package com.brinono.cgate.cbus.app.security;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusSecurityStatusRequestCommand extends PacketCommand
{
    public CBusSecurityStatusRequestCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void statusRequest(int application, int statusNumber)
    {
        this.addressHex = toHexByte(application);
        // No range check is made here, so status 0 gives 159 and larger numbers climb past 161.
        this.dataHex = "09" + toHexByte(160 + statusNumber - 1);
        this.command = ("\\05" + this.addressHex + "00" + this.dataHex);
        this.expectedCount = 0;
        this.dataLength = 2;
    }
}

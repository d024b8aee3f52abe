/*
 * Builds the outgoing arm-system packet for a security application. armSystem fills the inherited
 * address, data and command strings from the application and arm-mode numbers, and sets the reply
 * and length counts.
 */
package com.brinono.cgate.cbus.app.security;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusSecurityArmSystemCommand extends PacketCommand
{
    public CBusSecurityArmSystemCommand(CommandContext2 context)
    {
        super(context);
    }

    public final void armSystem(int application, int armMode)
    {
        this.addressHex = toHexByte(application);
        this.dataHex = "0AA2" + toHexByte(armMode);
        // The address and data are joined in a fixed order around a "00" middle field. dataLength
        // is 3, one byte for each two-character unit in dataHex.
        this.command = ("\\05" + this.addressHex + "00" + this.dataHex);
        this.expectedCount = 0;
        this.dataLength = 3;
    }
}

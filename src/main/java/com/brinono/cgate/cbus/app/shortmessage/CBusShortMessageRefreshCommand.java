/*
 * Builds the refresh request packet for a unit: two data bytes, 01 followed by the service class
 * masked to its low 6 bits, with no replies expected.
 */
package com.brinono.cgate.cbus.app.shortmessage;

import unnamed.CommandContext2;
import unnamed.PacketCommand;

public class CBusShortMessageRefreshCommand extends PacketCommand {
    public CBusShortMessageRefreshCommand(CommandContext2 commandContext) {
        super(commandContext);
    }

    public final void buildRefresh(int unitAddress, int serviceClass) {
        this.addressHex = toHexByte(unitAddress);
        this.dataLength = 2;
        this.dataHex = "01" + toHexByte(serviceClass & 0x3F);
        this.command = "\\05" + this.addressHex + "00" + this.dataHex;
        this.expectedCount = 0;
    }
}

/*
 * Builds the outgoing packet that sets one trigger group to max; the two data bytes are the 79
 * code and the group.
 */
package com.brinono.cgate.cbus.app.triggercontrol;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusTriggerMaxCommand extends PacketCommand
{
  public CBusTriggerMaxCommand(CommandContext2 paramCommandContext2)
  {
    super(paramCommandContext2);
  }

  public final void configure(int paramInt1, int paramInt2)
  {
    this.addressHex = toHexByte(paramInt1);

    this.dataHex = "79" + toHexByte(paramInt2);

    this.command = ("\\05" + this.addressHex + "00" + this.dataHex);

    this.expectedCount = 0;

    this.dataLength = 2;
  }
}

/*
 * Builds the outgoing packet that sends an indicator kill to one group; the two data bytes are the
 * 09 code and the group.
 */
package com.brinono.cgate.cbus.app.triggercontrol;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusTriggerIndicatorKillCommand extends PacketCommand
{
  public CBusTriggerIndicatorKillCommand(CommandContext2 paramCommandContext2)
  {
    super(paramCommandContext2);
  }

  public final void configure(int paramInt1, int paramInt2)
  {
    this.addressHex = toHexByte(paramInt1);

    this.dataHex = "09" + toHexByte(paramInt2);

    this.command = ("\\05" + this.addressHex + "00" + this.dataHex);

    this.expectedCount = 0;

    this.dataLength = 2;
  }
}

/*
 * Builds the outgoing packet that sends a trigger event, with an action value, to one group.
 */
package com.brinono.cgate.cbus.app.triggercontrol;

import unnamed.PacketCommand;
import unnamed.CommandContext2;

public class CBusTriggerEventCommand extends PacketCommand
{
  public CBusTriggerEventCommand(CommandContext2 paramCommandContext2)
  {
    super(paramCommandContext2);
  }

  public final void configure(int paramInt1, int paramInt2, int paramInt3)
  {
    this.addressHex = toHexByte(paramInt1);

    // Three data bytes: the 02 event code, the group and the selector, matching dataLength 3.
    this.dataHex = "02" + toHexByte(paramInt2) + toHexByte(paramInt3);

    this.command = ("\\05" + this.addressHex + "00" + this.dataHex);

    this.expectedCount = 0;

    this.dataLength = 3;
  }
}

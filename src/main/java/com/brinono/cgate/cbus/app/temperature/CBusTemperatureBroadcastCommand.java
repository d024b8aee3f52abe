/*
 * Packet command for one temperature broadcast; setValues fills in the unit address and a
 * three-byte payload of SAL code 02, group and raw value.
 */
package com.brinono.cgate.cbus.app.temperature;

import unnamed.CommandContext2;
import unnamed.PacketCommand;

public class CBusTemperatureBroadcastCommand extends PacketCommand {
  public final void setValues(int unit, int group, int value) {
    this.addressHex = toHexByte(unit);
    this.dataHex = "02" + toHexByte(group) + toHexByte(value);
    this.command = "\\05" + addressHex + "00" + dataHex;
    this.expectedCount = 0;
    this.dataLength = 3;
  }

  public CBusTemperatureBroadcastCommand(CommandContext2 context) {
    super(context);
  }
}

/*
 * Builds the fixed clear-diversion packet for one address: data bytes 09 84, where 84 is 132, the
 * code handleResponse names clear_diversion; dataLength 2 counts those two bytes.
 */
package com.brinono.cgate.cbus.app.telephony;

import unnamed.CommandContext2;
import unnamed.PacketCommand;

public class CBusTelephonyClearDiversionCommand extends PacketCommand {
	public CBusTelephonyClearDiversionCommand(CommandContext2 context) {
		super(context);
	}

	public final void waitMillis(int address) {
		addressHex = toHexByte(address);
		dataHex = "0984";
		command = "\\05" + addressHex + "00" + dataHex;

		expectedCount = 0;
		dataLength = 2;
	}
}

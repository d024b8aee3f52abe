/*
 * Builds the packet that sets secondary outlet isolation: 0A, then code 80 (128, handleResponse's
 * isolate_secondary_outlet), then the mode byte, which is three bytes, matching dataLength 3.
 */
package com.brinono.cgate.cbus.app.telephony;

import unnamed.CommandContext2;
import unnamed.PacketCommand;

public class CBusTelephonyIsolateCommand extends PacketCommand {
	public CBusTelephonyIsolateCommand(CommandContext2 context) {
		super(context);
	}

	public final void configure(int address, int mode) {
		addressHex = toHexByte(address);

		dataHex = "0A80" + toHexByte(mode);

		command = "\\05" + addressHex + "00" + dataHex;

		expectedCount = 0;
		dataLength = 3;
	}
}

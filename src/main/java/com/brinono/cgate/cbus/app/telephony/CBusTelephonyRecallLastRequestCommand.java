/*
 * Builds the last-number recall request: 0A, then code 81 (129, handleResponse's
 * recall_last_number_request), then the type byte, three bytes in all, matching dataLength 3.
 */
package com.brinono.cgate.cbus.app.telephony;

import unnamed.CommandContext2;
import unnamed.PacketCommand;

public class CBusTelephonyRecallLastRequestCommand extends PacketCommand {
	public CBusTelephonyRecallLastRequestCommand(CommandContext2 context) {
		super(context);
	}

	public final void configure(int address, int type) {
		addressHex = toHexByte(address);

		dataHex = "0A81" + toHexByte(type);

		command = "\\05" + addressHex + "00" + dataHex;

		expectedCount = 0;
		dataLength = 3;
	}
}

/*
 * Builds the fixed reject-incoming-call packet: data bytes 09 82, where 82 is 130, the code
 * handleResponse names reject_incoming_call; dataLength 2 counts the two bytes.
 */
package com.brinono.cgate.cbus.app.telephony;

import unnamed.CommandContext2;
import unnamed.PacketCommand;

public class CBusTelephonyRejectIncomingCallCommand extends PacketCommand {
	public CBusTelephonyRejectIncomingCallCommand(CommandContext2 context) {
		super(context);
	}

	public final void waitMillis(int address) {
		addressHex = toHexByte(address);

		dataHex = "0982";

		command = "\\05" + addressHex + "00" + dataHex;

		expectedCount = 0;
		dataLength = 2;
	}
}

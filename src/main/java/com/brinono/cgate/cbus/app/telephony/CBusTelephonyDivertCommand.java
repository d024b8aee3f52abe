/*
 * Builds the divert packet for one address. It carries the target number as hex-encoded bytes
 * after a header byte and the code 83, which is 131, the value handleResponse names divert.
 */
package com.brinono.cgate.cbus.app.telephony;

import unnamed.CommandContext2;
import unnamed.PacketCommand;

public class CBusTelephonyDivertCommand extends PacketCommand {
	public CBusTelephonyDivertCommand(CommandContext2 context) {
		super(context);
	}

	public final void logOutput(int address, String text) {
		addressHex = toHexByte(address);

		String encodedText = hexEncodeNumber(text);

		int numCharacters = text.length();
		if (numCharacters > 16) {
			numCharacters = 16;
		}

		// The header is 161 plus the character count. For the number 123 it is 164, and dataLength
		// is 3 + 2 = 5 bytes: header, code and three characters.
		dataHex = toHexByte(161 + numCharacters) + "83" + encodedText;

		command = "\\05" + addressHex + "00" + dataHex;

		expectedCount = 0;
		dataLength = numCharacters + 2;
	}

	/**
	 * Encodes at most 16 bytes, each as two hex characters, matching the 16 cap applied to
	 * numCharacters.
	 */
	public static String hexEncodeNumber(String text) {
		byte[] ascii = text.getBytes();
		String encoded = "";

		int numChars = ascii.length;
		if (numChars > 16) {
			numChars = 16;
		}

		for (int i = 0; i < numChars; i++) {
			encoded = encoded + toHexByte(ascii[i]);
		}

		return encoded;
	}
}

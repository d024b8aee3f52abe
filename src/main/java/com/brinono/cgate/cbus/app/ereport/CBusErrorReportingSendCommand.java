package com.brinono.cgate.cbus.app.ereport;

import unnamed.CommandContext2;
import unnamed.PacketCommand;

/**
 * An instance of this class is used to send an error reporting command
 * to the C-Bus network.
 */
public class CBusErrorReportingSendCommand extends PacketCommand {
	/**
	 * Constructor.
	 *
	 * @param cc the CommandContext2 to assign to the instance of this command
	 */
	public CBusErrorReportingSendCommand(CommandContext2 cc) {
		super(cc);
	}

	/**
	 * Build the packet for the given address and command data.
	 *
	 * @param network the network address
	 * @param data    the command data
	 */
	public final void logOutput(int network, String data) {
		addressHex = toHexByte(network);
		// Two hex digits per byte, so the 12-digit payload is 6 bytes and dataLength is 7.
		int dataLen = data.length() / 2;
		dataHex = data;
		dataLength = dataLen + 1;
		command = "\\05" + addressHex + "00" + data;
		expectedCount = 0;
	}


}

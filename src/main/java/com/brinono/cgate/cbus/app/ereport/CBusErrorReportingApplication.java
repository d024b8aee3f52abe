package com.brinono.cgate.cbus.app.ereport;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import unnamed.CommandCursor;
import unnamed.CommandContext2;
import unnamed.EventBus;
import unnamed.Log;
import unnamed.NumberParser;
import unnamed.PendingCommand;

/**
 * An interface to an Error Reporting C-Bus application.
 */
public class CBusErrorReportingApplication extends CBusBaseApplication {
	/**
	 * Create an instance of the CBusErrorReportingApplication class.
	 *
	 * @param network     the CBusNetwork for the application
	 * @param address     the application address for the application
	 * @param description a description of the application
	 * @param tag         a tag for the application
	 */
	public CBusErrorReportingApplication(CBusNetwork network, int address, String description, String tag) {
		super(network, address, description, tag);
	}

	/**
	 * Get the state of the instance of CBusErrorReportingApplication.
	 *
	 * @return the state of the underlying connection
	 */
	@Override
	public final int getState() {
		return network.getState();
	}

	/**
	 * Process an error reporting response.
	 *
	 * @param body    the response body
	 * @param network the network address
	 * @param ctxs    outstanding command contexts waiting for a response
	 * @return whether the response was valid
	 */
	@Override
	public final boolean handleResponse(String body, int network, CommandContext2 [] ctxs) {
		// Each record is 12 hex digits (six bytes): type, category high bits, flags byte, unit,
		// then two data bytes. A trailing partial record is skipped, and an empty body returns
		// true without broadcasting anything.
		int bLen = body.length();
		int type;
		int category;
		int severity;
		boolean isMostRecent;
		boolean isAcknowledged;
		boolean isMostSevere;
		boolean isSend;
		int ubID;
		int extraInfo1;
		int extraInfo2;
		String fullMessage;
		CommandCursor cc = new CommandCursor(ctxs);

		// loop through the responses making a line out of each containing
		// type <category> <most recent> <acknowledged> <most severe> <severity>
		// <unit> <extra-info-1> <extra-info-2> all are decimal values
		for ( int i = 0; i <= bLen - 12; i += 12 ) {
			try {
				type = PendingCommand.parseHexByte(body.substring(i, i + 2));
				category = PendingCommand.parseHexByte(body.substring(i + 2, i + 4));
				int temp = PendingCommand.parseHexByte(body.substring(i + 4, i + 6));
				// Category is 10 bits: eight from the second byte and the top two bits of the
				// flags byte. Example: 0x12 then 0xC5 gives (18 << 2) + 3 = 75, severity 5, with
				// all three flags clear.
				category = (category << 2) + ((temp >> 6) & 0x03);
				isMostRecent = (temp & 0x20) == 0x20;
				isAcknowledged = (temp & 0x10) == 0x10;
				isMostSevere = (temp & 0x08) == 0x08;
				severity = temp & 0x07;
				ubID = PendingCommand.parseHexByte(body.substring(i + 6, i + 8));
				extraInfo1 = PendingCommand.parseHexByte(body.substring(i + 8, i + 10));
				extraInfo2 = PendingCommand.parseHexByte(body.substring(i + 10, i + 12));
				// Only RECENT and SEVERE records also raise a "send" event, which is what EREPORT
				// SEND produces.
				isSend = type == 0x05 || type == 0x15;
			}
			catch ( NumberFormatException e ) {
				// One bad record returns false for the whole body, even after earlier records were
				// already broadcast.
				Log.logEvent(4, 824, settings, "bad SAL response: " + body);
				return false;
			}
			// RECENT and SEVERE reports are also broadcast as send events
			if ( isSend ) {
				// The "send" event omits the type name, while the "message" event below starts
				// with it.
				fullMessage =
						Integer.toString(category) + " " +
								toYesNo(isMostRecent) + " " +
								toYesNo(isAcknowledged) + " " +
								toYesNo(isMostSevere) + " " +
								Integer.toString(severity) + " " + Integer.toString(
								ubID) +
								" " + Integer.toString(extraInfo1) + " " + Integer.toString(extraInfo2);
				EventBus.broadcastEntry(true, getShortName(), "send", settings, fullMessage,
						network,
						null);
			}

			// and send the message
			fullMessage =
					setAddress(type) + " " +
							Integer.toString(category) + " " +
							toYesNo(isMostRecent) + " " +
							toYesNo(isAcknowledged) + " " +
							toYesNo(isMostSevere) + " " +
							Integer.toString(severity) + " " + Integer.toString(
							ubID) +
							" " + Integer.toString(extraInfo1) + " " + Integer.toString(extraInfo2);
			EventBus.broadcastEntry(true, getShortName(), "message", settings, fullMessage,
					network,
					null);
			logInfo(getShortName() + " message " + fullMessage + " " + cc.describeCurrent());
		}
		return true;
	}

	/**
	 * Flags are shown as y/n, one of the forms the EREPORT commands accept.
	 */
	private static String toYesNo(boolean value) {
		return value ? "y" : "n";
	}

	/**
	 * Send an error reporting message.
	 */

	public final void sendCommand(int type, int category, boolean isMostRecent, boolean isAcknowledged,
	                              boolean isMostSevere, int severity, int ubID, int extraInfo1,
	                              int extraInfo2, CommandContext2 ctx) throws MethodException {
		// This call is outside the try, so whatever it throws is not turned into
		// MethodParameterException.
		String buf = PendingCommand.toHexByte(type);
		try {
			// This packs the fields the same way handleResponse unpacks them. Example: category 75
			// gives 0x12 here and 0xC0 in the flags byte. Masking means out-of-range values wrap:
			// 1024 encodes as 0.
			buf = buf + PendingCommand.toHexByte((category >> 2) & 0xff);
			int temp = ((category & 0x03) << 6) & 0x0c0;
			if ( isMostRecent ) {
				temp += 0x20;
			}
			if ( isAcknowledged ) {
				temp += 0x10;
			}
			if ( isMostSevere ) {
				temp += 0x08;
			}
			// Severity is cut to three bits so it cannot spill into the flag bits.
			buf = buf + PendingCommand.toHexByte(temp + (severity & 0x07));
			buf = buf + PendingCommand.toHexByte(ubID & 0xff);
			buf = buf + PendingCommand.toHexByte(extraInfo1 & 0xff);
			buf = buf + PendingCommand.toHexByte(extraInfo2 & 0xff);
		}
		catch ( Exception e ) {
			throw new MethodParameterException(e.getMessage());
		}

		// Any field that did not become exactly two hex digits makes this fail.
		if ( buf.length() != 12 ) {
			throw new MethodParameterException("Command is not of correct length");
		}

		CBusErrorReportingSendCommand cmd = new CBusErrorReportingSendCommand(ctx);
		cmd.network = network;
		cmd.logOutput(address, buf);
		try {
			cmd.send();
		}
		catch ( CBusCommandException e ) {
			e.report();
			throw new MethodException(e.getMessage());
		}
	}


	/**
	 * Convert an error reporting message type to its name, or to its decimal
	 * value when it has no name.
	 *
	 * @param type the type of an error reporting message
	 * @return the type
	 */
	public static String setAddress(int type) {
		// Numbers without a name come back as decimal. The names must match parseType so that
		// output can be parsed back.
		String result = Integer.toString(type);
		switch ( type ) {
			case 0x05:
				result = "RECENT";
				break;
			case 0x15:
				result = "SEVERE";
				break;
			case 0x25:
				result = "ACK";
				break;
			case 0x35:
				result = "CLEAR";
				break;
		}
		return result;
	}

	/**
	 * parse the error reporting message type
	 *
	 * @param type the string specifiying type
	 * @return the type as an integer
	 */
	public static int parseType(String type) {
		// Unknown names and unparsable numbers give -1, which the callers' 0..255 range check
		// rejects.
		int result = -1;
		if ( type.equalsIgnoreCase("RECENT") ) {
			result = 0x05;
		}
		else if ( type.equalsIgnoreCase("SEVERE") ) {
			result = 0x15;
		}
		else if ( type.equalsIgnoreCase("ACK") ) {
			result = 0x25;
		}
		else if ( type.equalsIgnoreCase("CLEAR") ) {
			result = 0x35;
		}
		else {
			try {
				result = NumberParser.parseNumber(type, 10, -1);
			}
			catch ( NumberFormatException nfe ) {
				result = -1;
			}
		}
		return result;
	}
}

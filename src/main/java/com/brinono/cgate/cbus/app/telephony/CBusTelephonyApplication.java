/*
 * Turns telephony responses from the network into named events, and turns operator requests into
 * outgoing packet commands for one application address. handleResponse splits a hex response into
 * back-to-back commands. For each one it maps the code byte to an event name, decodes any argument
 * bytes through the parse helpers and hexToText, then logs and broadcasts the event in order. Each
 * of the five request methods checks its argument and builds one of the packet command classes. It
 * then attaches the network, configures the packet with this application's address and sends it,
 * turning a CBusCommandException into a MethodException. The code bytes those packets carry, 128
 * to 132, are the values handleResponse maps back to the same request names.
 */
package com.brinono.cgate.cbus.app.telephony;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.DoesNotExistException;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import unnamed.CommandContext2;
import unnamed.CommandCursor;
import unnamed.EventBus;
import unnamed.Log;
import unnamed.ParsedArgs;
import unnamed.PendingCommand;

public class CBusTelephonyApplication extends CBusBaseApplication {
	public static final String DIRECTION_OUT = "out";

	public static final String DIRECTION_IN = "in";

	public static final String REASON_VOICE = "voice";

	public static final String REASON_DATA = "data";

	public static final String REASON_OTHER = "other";

	/**
	 * Indexed by the dial failure code byte. parseDialFailure passes 1 and length - 1 = 5 as its
	 * bounds, so the null slot at index 0 lies outside the requested range; code 5, for example,
	 * looks up busy.
	 */
	private static String[] DIAL_FAILURE_REASONS = { null,
			"no_dialtone", "no_answer", "no_ack_prompt", "unobtainable",
			"busy" };
	/**
	 * Returned by getTimeout; it starts at 0 and nothing in this class changes it.
	 */
	public int state3 = 0;

	public CBusTelephonyApplication(CBusNetwork network, int address, String shortName, String description) {
		super(network, address, shortName, description);
	}

	@Override
	public final void handleAddress(String addressItem, ParsedArgs matches, boolean stringContainsAddresses, String sequence)
			throws AddressParseException {
		// Every address item is rejected with DoesNotExistException, whatever its text.
		throw new DoesNotExistException();
	}

	@Override
	public final boolean sync() {
		setState(3);
		return true;
	}

	@Override
	public final void close() {
		setState(4);
	}

	@Override
	public final void markFailed() {
		setState(2);
	}

	@Override
	public final void onReset() {
		// Only logs the current state name; this override changes no state.
		Log.logEvent(3, 701, settings, "state=" + getStateName());
	}

	/**
	 * Walks the response as back-to-back commands of two-hex-character bytes. Each command is a
	 * header byte, whose argument count comes from getAddressLow, then a code byte that picks the
	 * event. The first bad or unknown command makes this return false, but events already fired
	 * for earlier commands stay fired.
	 */
	@Override
	public final boolean handleResponse(String responseData, int sourceUnit, CommandContext2[] contexts) {
		int i = 0;
		int responseLength = responseData.length();
		CommandCursor commandCursor = new CommandCursor(contexts);
		// At least four characters must remain, for the header and code bytes; a shorter tail is
		// skipped and the method still returns true.
		while (i <= responseLength - 4) {

			int commandChar;
			try {
				commandChar = PendingCommand.parseHexByte(responseData.substring(i, i + 2));
			} catch (NumberFormatException e1) {
				Log.logEvent(4, 824, settings, "bad SAL response: " + responseData);
				return false;
			}

			// If getAddressLow returns 2, length is 2 + 2 * 2 = 6 characters: the header, the code
			// byte and one argument byte at characters 4 to 5, which is where the parse helpers
			// read.
			int argumentCount = PendingCommand.getAddressLow(commandChar);
			// header byte plus two hex characters per argument byte
			int length = 2 + argumentCount * 2;

			// A count of 0 leaves no room for the code byte, and a command running past the end
			// cannot be sliced out, so either case stops the walk with false.
			if (argumentCount >= 1
					&& i + length <= responseLength) {
				try {
					commandChar = PendingCommand.parseHexByte(responseData.substring(i + 2,
							i + 4));
					String eventData = "";
					// data holds only this command, so the helpers index from its start: the code
					// byte sits at 2 and the first argument at 4.
					String data = responseData.substring(i, i + length);
					String event = "";

					// Codes 1 to 7 are reports from the device; 128 to 132 are the codes that the
					// command classes in this package put in their packets.
					switch (commandChar) {
					case 1:
						event = "line_on_hook";
						break;

					case 2:
						event = "line_off_hook";
						eventData = parseCallReason(data);
						break;

					case 3:
						event = "dial_out_failure";
						eventData = parseDialFailure(data);
						break;

					case 4:
						event = "dial_in_failure";
						eventData = noAnswerReason();
						break;

					case 5:
						event = "ringing";
						eventData = parseRingingNumber(data);
						break;

					case 6:
						event = "last_number";
						eventData = parseLastNumber(data);
						break;

					case 7:
						event = "internet_connection_request_made";
						break;

					case 128:
						event = "isolate_secondary_outlet";
						eventData = parseIsolationMode(data);
						break;

					case 129:
						event = "recall_last_number_request";
						eventData = parseRecallRequest(data);
						break;

					case 130:
						event = "reject_incoming_call";
						break;

					case 131:
						event = "divert";
						eventData = parseDiversionNumber(data);
						break;

					case 132:
						event = "clear_diversion";
						break;

					default:
						Log.logEvent(4, 824, settings, "unknown SAL command: " + responseData);
						return false;
					}

					// The separating space is added only when there is data, so an event without
					// data logs as, for example, line_on_hook sourceUnit=...
					String abbrev = eventData;
					if (eventData.length() > 0) {
						abbrev = " " + abbrev;
					}
					logInfo(event + abbrev + " sourceUnit=" + Integer
							.toString(sourceUnit)
							+ commandCursor.describeCurrent());
					EventBus.broadcastEntry(true, getShortName(), event, settings, eventData,
							sourceUnit, commandCursor.current());
					// The next command starts right after this one's length characters.
					i += length;
				} catch (NumberFormatException e) {
					Log.logEvent(4, 824, settings, "bad SAL response: " + responseData);
					return false;
				} catch (Exception e) {
					Log.logEvent(4, 824, settings, "bad SAL response: " + responseData);
					return false;
				}
			} else {
				Log.logEvent(4, 824, settings, "unknown response: " + responseData);
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the argument byte at characters 4 to 5. For example, 0x20 is 32, which is at least 16,
	 * so the direction is out and 32 >> 4 = 2 gives data; 0x03 stays below 16, so it gives in and
	 * other. Any hex after character 6 is decoded with hexToText and appended.
	 */
	private String parseCallReason(String responseData)
			throws NumberFormatException {
		int responseChar = PendingCommand.parseHexByte(responseData.substring(4,
				6));
		String direction = null;
		String reason;
		String extra = "";
		// outgoing calls carry the reason code in the high nibble
		if (responseChar >= 16) {
			direction = DIRECTION_OUT;
			responseChar = responseChar >> 4;
		} else {
			direction = DIRECTION_IN;
		}

		// For incoming calls, values 0 and 4 to 15 throw NumberFormatException, and so does an
		// outgoing high nibble above 3, such as 0x40 >> 4 = 4; handleResponse reports any of these
		// as a bad SAL response.
		switch (responseChar) {
		case 1:
			reason = REASON_VOICE;
			break;

		case 2:
			reason = REASON_DATA;
			break;

		case 3:
			reason = REASON_OTHER;
			break;

		default:
			throw new NumberFormatException("Unknown reason code: "
					+ Integer.toString(responseChar));
		}

		if (responseData.length() > 6) {
			extra = hexToText(responseData.substring(6, responseData.length()));
		}
		if (extra.length() > 1) {
			extra = " " + extra;
		}
		return direction + " " + reason + extra;
	}

	private static String parseDialFailure(String responseData)
			throws NumberFormatException {
		int responseChar = parseHexInRange(responseData.substring(
				4, 6), 1,
				DIAL_FAILURE_REASONS.length - 1);
		return DIAL_FAILURE_REASONS[responseChar];
	}

	/**
	 * Dial-in failures carry no reason byte, so the reason text is fixed.
	 */
	private static String noAnswerReason() throws NumberFormatException {
		return "no_answer";
	}

	/**
	 * The number text starts after the argument byte at 4 to 5, so characters from 6 onward are
	 * decoded; if nothing follows, the number is empty.
	 */
	private String parseRingingNumber(String responseData)
			throws NumberFormatException {
		String number = "";
		if (responseData.length() > 6) {
			number = hexToText(responseData.substring(6, responseData.length()));
		}
		return number;
	}

	/**
	 * Type 1 maps to out and 2 to in, the same values recallLastNumber sends; any number text
	 * follows from character 6.
	 */
	private String parseLastNumber(String responseData)
			throws NumberFormatException {
		int responseChar = parseHexInRange(responseData.substring(
				4, 6), 1, 2);
		String extra = null;
		String direction;
		if (responseChar == 1) {
			direction = DIRECTION_OUT;
		} else if (responseChar == 2) {
			direction = DIRECTION_IN;
		} else {
			throw new NumberFormatException("Unknown type of last number: "
					+ Integer.toString(responseChar));
		}

		extra = "";
		if (responseData.length() > 6) {
			extra = hexToText(responseData.substring(6, responseData.length()));
		}
		if (extra.length() > 1) {
			extra = " " + extra;
		}
		return direction + extra;
	}

	/**
	 * 0 is normal and 1 is isolate, the same mapping isolateSecondaryOutlet uses when sending.
	 */
	private static String parseIsolationMode(String responseData)
			throws NumberFormatException {
		int responseChar = parseHexInRange(responseData.substring(
				4, 6), 0, 1);
		String mode = null;
		if (responseChar == 0) {
			mode = "normal";
		} else if (responseChar == 1) {
			mode = "isolate";
		} else {
			throw new NumberFormatException("Unknown isolation mode: "
					+ Integer.toString(responseChar));
		}

		return mode;
	}

	/**
	 * Decodes the same 1 = out, 2 = in type byte that recallLastNumber sends, with no trailing
	 * text.
	 */
	private static String parseRecallRequest(String responseData)
			throws NumberFormatException {
		String direction = null;
		int responseChar = parseHexInRange(responseData.substring(
				4, 6), 1, 2);
		if (responseChar == 1) {
			direction = DIRECTION_OUT;
		} else if (responseChar == 2) {
			direction = DIRECTION_IN;
		} else {
			throw new NumberFormatException(
					"Unknown type of last number request: " + Integer
							.toString(responseChar));
		}
		return direction;
	}

	/**
	 * There is no type byte here, so the number text begins right after the code byte at character
	 * 4, matching the layout CBusTelephonyDivertCommand builds.
	 */
	private String parseDiversionNumber(String responseData)
			throws NumberFormatException {
		String number = "";
		if (responseData.length() > 4) {
			number = hexToText(responseData.substring(4, responseData.length()));
		}
		return number;
	}

	/**
	 * Each pair of hex characters becomes one char; for example, 3132 gives 12. An odd trailing
	 * character is dropped because the count is length / 2, and a non-hex pair makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private static String hexToText(String hexData)
			throws NumberFormatException {
		int number = hexData.length() / 2;
		String text = "";
		for (int i = 0; i < number; i++) {
			int asciiCode = Integer.parseInt(
					hexData.substring(2 * i,
							(2 * i) + 2), 16);
			text = text + (char) asciiCode;
		}
		return text;
	}

	/**
	 * The mode is matched case-insensitively, normal to 0 and isolate to 1; null or any other text
	 * fails with MethodParameterException before anything is sent.
	 */
	public final void isolateSecondaryOutlet(String mode,
			CommandContext2 context) throws MethodException {
		int modeValue;
		if (mode == null) {
			throw new MethodParameterException("Bad mode");
		}

		if (mode.equalsIgnoreCase("normal")) {
			modeValue = 0;
		} else if (mode.equalsIgnoreCase("isolate")) {
			modeValue = 1;
		} else {
			throw new MethodParameterException("Bad mode");
		}

		CBusTelephonyIsolateCommand command = new CBusTelephonyIsolateCommand(
				context);
		command.network = network;
		command.configure(this.address, modeValue);
		// On a send failure the exception reports itself, then reaches the caller as a
		// MethodException with the same message; the other request methods follow the same
		// pattern.
		try {
			command.send();
		} catch (CBusCommandException e) {
			e.report();
			throw new MethodException(e.getMessage());
		}
	}

	/**
	 * The type is matched case-insensitively, out to 1 and in to 2, the same values
	 * parseRecallRequest decodes; anything else, or null, fails before sending.
	 */
	public final void recallLastNumber(String type, CommandContext2 context)
			throws MethodException {
		int typeValue;
		if (type == null) {
			throw new MethodParameterException("Bad type");
		}

		if (type.equalsIgnoreCase("out")) {
			typeValue = 1;
		} else if (type.equalsIgnoreCase("in")) {
			typeValue = 2;
		} else {
			throw new MethodParameterException("Bad type");
		}

		CBusTelephonyRecallLastRequestCommand command = new CBusTelephonyRecallLastRequestCommand(
				context);
		command.network = network;
		command.configure(this.address, typeValue);
		try {
			command.send();
		} catch (CBusCommandException e) {
			e.report();
			throw new MethodException(e.getMessage());
		}
	}

	/**
	 * Takes no argument, because the packet is fixed apart from this application's address.
	 */
	public final void rejectIncomingCall(CommandContext2 context)
			throws MethodException {
		CBusTelephonyRejectIncomingCallCommand command = new CBusTelephonyRejectIncomingCallCommand(
				context);
		command.network = network;
		command.waitMillis(this.address);
		try {
			command.send();
		} catch (CBusCommandException e) {
			e.report();
			throw new MethodException(e.getMessage());
		}
	}

	public final void divertCalls(String number, CommandContext2 context)
			throws MethodException {
		// The same 1 to 16 character limit that the divert packet can encode, so a longer number
		// is refused here rather than cut short.
		if (number == null || number.length() < 1 || number.length() > 16) {
			throw new MethodParameterException("Bad number");
		}

		CBusTelephonyDivertCommand command = new CBusTelephonyDivertCommand(
				context);
		command.network = network;
		command.logOutput(this.address, number);
		try {
			command.send();
		} catch (CBusCommandException e) {
			e.report();
			throw new MethodException(e.getMessage());
		}
	}

	/**
	 * Follows the same flow as rejectIncomingCall, using the clear-diversion packet.
	 */
	public final void clearDiversion(CommandContext2 context)
			throws MethodException {
		CBusTelephonyClearDiversionCommand command = new CBusTelephonyClearDiversionCommand(
				context);
		command.network = network;
		command.waitMillis(this.address);
		try {
			command.send();
		} catch (CBusCommandException e) {
			e.report();
			throw new MethodException(e.getMessage());
		}
	}

	@Override
	public final int getTimeout() {
		return state3;
	}

	public static boolean isAvailable() {
		return false;
	}
}

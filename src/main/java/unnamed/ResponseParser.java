/*
 * Matches PCI event responses against a prefix built by the request code and pulls hex-coded byte
 * values out of the one accepted reply. setCommandId accepts any line that starts with prefix. It
 * also accepts a long reply whose prefix sits at char 8, provided it is a six code from the right
 * subnet and of the expected length. In that case it sets waiting, which moves the value readers
 * to start at char 8 instead of 0.
 */
package unnamed;

/**
 * The ResponseParser object checks event responses to PCI commands and
 * extracts the values they carry.
 *
 * The request creation code is responsible for configuring the command and
 * generating the identification prefix for use by the handler.
 */
public class ResponseParser extends PendingCommand {

	// the unit address (pci index) that the request was made of
	public String subnet;
	// the prefix of the event response that represents a desired result
	public String prefix;
	// the number of values to appear in a valid result
	public int count = 0;
	// skip the check for the correct subnet
	public boolean ignoreSubnet = false;

	//-----------------------------------------------------
	// ResponseParser constructor
	//-----------------------------------------------------
	public ResponseParser () {
		super (null);
	}

	//-----------------------------------------------------
	// Validate an event response as belonging to this command
	// Return true if response is this command
	//-----------------------------------------------------
	@Override
	public boolean setCommandId (String data) {
		// check if length does not definitely show up failure
		if (data.length () < 12) {
			if (data.length () < 4 || !data.startsWith (prefix)) return (false);
			return (true);
		}
		// check that it is a 6 code
		int length = 6 + count;
		if (!isSixCode (data)) {
			if (data.length () < 4 || !data.startsWith (prefix)) return (false);
			return (true);
		}
		// check that it is from the correct subnet
		if (!ignoreSubnet && !data.substring (2, 4).equals (subnet)) {
			if (data.length () < 4 || !data.startsWith (prefix)) return (false);
			return (true);
		}
		// check the length and prefix of the message as well
		if (data.substring (8, 12).equals (prefix)) {
			// With count 2 the expected length is 8 bytes, so replies of 16 or 18 hex chars
			// qualify.
			if (data.length () == 2*length + 2 || data.length () == 2*length) {
				waiting = true;
				return (true);
			}
		}
		if (data.length () < 4 || !data.startsWith (prefix)) return (false);
		return (true);
	}

	//-----------------------------------------------------
	// Extract the single value at the given offset of the response
	//-----------------------------------------------------
	public final int[] waitMillis (int offset) {
		int pos = 0;
		int[] values = new int [1];
		String event;
			// check that only got one line
		if (responseCount != 1) return (null);
			// check that the offset is within the value count
		if (offset > count - 1) return (null);
			// parse the result to get values
		event = (responses [0]);
		if (waiting) pos = 8;
		try {
			// The first prefix byte holds count plus 1 with the high bit set; for count 2 it is
			// 0x83, and (0x83 ^ 0x80) - 1 gives back 2. Value n then sits at chars pos+4+2n, after
			// the two prefix bytes.
			if (count != (parseHexByte (event.substring (pos, pos + 2)) ^ 0x80) - 1) return (null);
			values [0] = parseHexByte (event.substring (pos + 4 + 2*offset, pos + 4 + 2*offset + 2));
		}
		catch (Exception fail) { return (null); }
		return (values);
	}

	//-----------------------------------------------------
	// Extract count values from the response, starting at index,
	// and return them as an integer array
	//-----------------------------------------------------
	public int[] getValues (int index, int count) {
		int i, pos = 0, values[];
		String event;
			// check that only got one line
		if (responseCount != 1) return (null);
			// parse the result to get values
		event = (responses [0]);
		if (waiting) pos = 8;
		try {
			// The second prefix byte is taken as the index of the first value carried; the count
			// parameter shadows the field here.
			i = parseHexByte (event.substring (pos + 2, pos + 4));
			// Example: header 0x85 carries 4 values from index 0x10; asking for index 0x11 with
			// count 3 gives offset 1, and 1+3 is within 4, so chars pos+6 to pos+12 are read. Any
			// bad substring or hex text returns null.
			if (index < i || index + count - i > (parseHexByte (event.substring (pos, pos + 2)) ^ 0x80) - 1) return (null);
			values = new int [count];
			int offset = index - i;
			for (i = 0; i < count; i++)
				values [i] = parseHexByte (event.substring (pos + 4 + 2*(offset + i), pos + 4 + 2*(offset + i) + 2));
		}
		catch (Exception fail) { return (null); }
		return (values);
	}
}

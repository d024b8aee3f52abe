/*
 * Builds a C-Bus request for a run of values from one unit, plus the response prefix that
 * ResponseParser matches and unpacks; configure must run before the command is sent.
 */
package unnamed;

/**
 * An AddressedPacket object is a ResponseParser that builds a
 * C-Bus request for a number of values from a unit
 */
public class AddressedPacket extends ResponseParser {

	//-----------------------------------------------------
	// Configure the AddressedPacket and prepare for querying
	//  - generate the cbus packet used to request the values from the net
	//  - generate the header for result processing
	//-----------------------------------------------------
	public void configure (int amms, int type, int count) {
		// clear any previous request state
		clearWaiting ();
		// remember the unit address for future use
		index = amms;
		// remember the number of values requested
		this.count = count;
		// build the C-Bus subnet address in text coded hex
		subnet = toHexByte (amms);
		// build the command identifier sequence
		prefix = "" + toHexByte (0x80 + count + 1) + toHexByte (type);
		// build the actual cbus command
		command = "\\46" + subnet + "001A" + toHexByte (type) + toHexByte (count);
		// flag the command and expect a single response
		sent = true;
		// One reply line is expected because ResponseParser's value readers return null unless
		// responseCount is exactly 1.
		expectedCount = 1;
	}
}

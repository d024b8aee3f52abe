/*
 * Holds a serial number as a network part of up to 20 bits and a unit part of up to 12 bits. It is
 * parsed either from 8 hex characters or from decimal "network.unit" text, and written back in
 * either form.
 */
package unnamed;

/**
A serial number along with a set of utilities to parse and produce seiral number objects
and strings.
**/
public final class SerialNumber {

	/**
	The unit ID portion of the serial number.
	**/
	public long unit;

	/**
	The network ID portion of the serial number.
	**/
	public long network;

	/**
	Parses the serial number from the 8 hex characters at pos.
	**/
	public final void parseAt(String serialAsHex, int pos) throws NumberFormatException {

		if(serialAsHex.length() < pos + 8) {
			throw new NumberFormatException("Too small for serial number");
		}

		// Bits 0–11 hold the unit and bits 12–31 the network; e.g. "0001A00F" gives unit 15 and
		// network 26.
		long packed = Long.parseLong(serialAsHex.substring(pos, pos + 8), 16);

		unit = packed & 0xFFF;
		network = (packed >> 12) & 0xFFFFF;
	}

	/**
	Parses a serial number of the form network.unit.
	**/
	public final void parse(String s) throws NumberFormatException {

		if(s == null || s.length() < 3) {
			throw new NumberFormatException("string too short for serial number");
		}

		int i = s.indexOf('.');
		if(i < 0) {
			throw new NumberFormatException("Bad format for serial number");
		}

		this.network = Long.parseLong(s.substring(0, i));
		this.unit = Long.parseLong(s.substring(i + 1));

		// The limits match the field widths: 4095 fits in 12 bits and 1048575 in 20. Negative
		// values are caught here because parseLong accepts a sign.
		if(unit < 0 || unit > 4095 || network < 0 || network > 1048575) {
			throw new NumberFormatException("Bad format for serial number, part too large");
		}
	}

	/**
	Returns the serial number in the form network.unit.
	**/
	@Override
	public final String toString() {
		return Long.toString(network) + "." + Long.toString(unit);
	}

	/**
	Returns back a single integer version of the serial number.
	**/

	private long toPackedValue() {
		// Reverses parseAt; network 26 with unit 15 packs to 0x1A00F, which toPaddedString shows
		// as "0001A00F".
		long packed = ((network << 12) & 0xFFFFF000) + (unit & 0xFFF);
		return packed;
	}

	/**
	Returns a string version of the serial number.
	**/

	public final String toPaddedString() {
		String s = Long.toHexString(toPackedValue()).toUpperCase();
		while(s.length() < 8) {
			s = "0" + s;
		}
		return s;
	}
}

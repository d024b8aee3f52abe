/*
 * Holds one memory or identify request as a type code, an address and a list of byte values. The
 * string constructor parses a type name, a hex address and a hex data string, and falls back to
 * TYPE_NONE on anything it can't parse. The getters turn the values back into a name, a hex
 * address and two-digit hex data. matches compares type and address only.
 */
package unnamed;

public final class MemoryRequest {

	public static final int TYPE_NONE = 0;
	public static final int TYPE_MEMORY = 1;
	public static final int TYPE_IDENTIFY = 2;

	public int type;
	public int address;
	public int[] data;

	public MemoryRequest(int type, int address, int[] data) {
		this.type = type;
		this.address = address;
		this.data = data;
	}

	public MemoryRequest(String type, String address, String data) {

		if(type.equalsIgnoreCase("identify")) {
			this.type = TYPE_IDENTIFY;

		} else if(type.equalsIgnoreCase("memory")) {
			this.type = TYPE_MEMORY;

		} else {
			// An unknown type name gives TYPE_NONE, but parsing still continues.
			this.type = TYPE_NONE;
		}

		try {
			this.address = Integer.parseInt(address, 16);

		} catch(NumberFormatException ex) {
			// A bad address leaves the type TYPE_NONE with address 0, and the data is still
			// parsed.
			this.type = TYPE_NONE;
			this.address = 0;
		}

		data = data.trim();

		// Each pair of hex characters becomes one value, and an odd trailing character is dropped,
		// so "0A1" yields {10}.
		this.data = new int[data.length() / 2];
		for(int i = 0; i < this.data.length; i++) {
			try {
				this.data[i] = Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);

			} catch(NumberFormatException ex) {
				// One bad pair discards all the data; data is then null, which getDataHex renders
				// as an empty string.
				this.type = TYPE_NONE;
				this.address = 0;
				this.data = null;
				return;
			}
		}
	}

	public final String getTypeName() {
		if(type == TYPE_IDENTIFY) {
			return "identify";
		} else if(type == TYPE_MEMORY) {
			return "memory";
		} else {
			return "none";
		}
	}

	private byte[] getAddressBytes() {
		byte[] bytes = new byte[1];
		bytes[0] = toByte(address);
		return bytes;
	}

	public final String getAddressHex() {
		return Integer.toString(address, 16);
	}

	private int getAddress() { return address; }


	public final int[] getData() { return data; }

	private byte[] getDataBytes() {
		byte[] bytes = new byte[data.length];
		for(int i = 0; i < data.length; i++) {
			bytes[i] = toByte(data[i]);
		}
		return bytes;
	}

	public final String getDataHex() {
		StringBuffer buffer = new StringBuffer();
		String s;

		if(data == null) return "";

		for(int i = 0; i < data.length; i++) {
			s = Integer.toString(data[i], 16);
			// Values below 16 get a leading zero so each one takes two characters, e.g. 10 becomes
			// "0a".
			if(data[i] < 16) {
				buffer.append("0");
			}
			buffer.append(s);
		}

		return new String(buffer);
	}

	public boolean matches(int aType, int aAddress) {
		if(type == aType && address == aAddress) {
			return true;
		} else {
			return false;
		}
	}

	private static byte toByte(int b) {
		return (byte) (b & 0xff);
	}
}

/*
 * Converts between raw bytes and Base64 one block at a time, using lookup tables built once in the
 * static initializer. encodeBlock turns up to three bytes into four characters. decodeBlock turns
 * four characters back into up to three bytes.
 */
package unnamed;

/**
 * Base64 block coding (RFC 2045 alphabet) for Base64InputStream.
 */
public final class Base64Codec {

	//-----------------------------------------------------
	// The 64 characters of the alphabet
	//-----------------------------------------------------
	private static final byte[] ALPHABET =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes ();

	//-----------------------------------------------------
	// Value of each 7-bit character: 0-63 for the alphabet,
	// -1 for the '=' padding, -5 for white space, -9 otherwise
	//-----------------------------------------------------
	private static final byte[] DECODE = new byte[128];

	static {
		java.util.Arrays.fill (DECODE, (byte)-9);
		// Entries not set here keep -9; the '=' and white-space entries are set after the
		// alphabet.
		for (int i = 0; i < ALPHABET.length; i++) DECODE[ALPHABET[i]] = (byte)i;
		DECODE['='] = -1;
		DECODE[' '] = DECODE['\t'] = DECODE['\n'] = DECODE['\r'] = DECODE['\f'] = -5;
	}

	/**
	 * Returns the table array itself, not a copy, so every caller shares it and a caller that
	 * changes it changes decoding everywhere.
	 */
	public static byte[] decodeTable () {
		return (DECODE);
	}

	//-----------------------------------------------------
	// Encode n (1 to 3) bytes of src at off into 4 characters
	// of dst at dOff, padded with '='
	//-----------------------------------------------------
	public static void encodeBlock (byte[] src, int off, int n, byte[] dst, int dOff) {
		// Packs the bytes into a 24-bit value, with missing bytes as zero. Example: the single
		// byte 0x41 gives 0x410000, which encodes as QQ==.
		int v = ((src[off] & 0xff) << 16)
			| (n > 1 ? (src[off + 1] & 0xff) << 8 : 0)
			| (n > 2 ? (src[off + 2] & 0xff) : 0);
		dst[dOff] = ALPHABET[(v >>> 18) & 0x3f];
		dst[dOff + 1] = ALPHABET[(v >>> 12) & 0x3f];
		dst[dOff + 2] = n > 1 ? ALPHABET[(v >>> 6) & 0x3f] : (byte)'=';
		dst[dOff + 3] = n > 2 ? ALPHABET[v & 0x3f] : (byte)'=';
	}

	//-----------------------------------------------------
	// Decode 4 characters of src at off into dst at dOff;
	// returns the number of bytes written (1 to 3)
	//-----------------------------------------------------
	public static int decodeBlock (byte[] src, int off, byte[] dst, int dOff) {
		int v = 0;
		int pad = 0;
		for (int i = 0; i < 4; i++) {
			// The & 0x7f mask keeps the index within the 128-entry table, so bytes above 127 use
			// the entry of their low seven bits. Any negative value adds zero bits and only '='
			// counts toward pad.
			int d = DECODE[src[off + i] & 0x7f];
			if (d == -1) pad++;
			v = (v << 6) | (d < 0 ? 0 : d);
		}
		dst[dOff] = (byte)(v >>> 16);
		if (pad < 2) dst[dOff + 1] = (byte)(v >>> 8);
		if (pad < 1) dst[dOff + 2] = (byte)v;
		// Example: QQ== gives v = 0x410000 and pad = 2, so one byte, 0x41, is written and 1 is
		// returned.
		return (3 - pad);
	}
}

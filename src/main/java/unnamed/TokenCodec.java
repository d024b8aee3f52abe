/*
 * Makes random 8-character tokens, encodes a token byte by byte with modular exponentiation, and
 * compares two tokens. The comparison records its outcome in lastResult, which takeLastResult
 * reads and clears. All state is static and shared by every caller.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
* Token Codec class that generates a challenge/response token and then encodes and checks against
* it.
*/
public final class TokenCodec {

	private   static int key = 35941;	// modulus
	private   static int exponent = 5;	// exponent
	private   static int lastResult = 0;	// 10794 after a match, else 0

	public static String randomToken() {
		int i;
		byte[] dyte;
		byte[] token = new byte[8];
		Random r = new SecureRandom();

		for(i = 0; i < 8; i++) {
			dyte = new byte[1];
			dyte[0] = (byte) 0;
			// Each position is redrawn until the random byte is at least 33, so no character is a
			// space or below.
			while(dyte[0] < 33 || dyte[0] > 127) {
				r.nextBytes(dyte);
			}
			token[i] = dyte[0];
		}
		return new String(token);
	}

	/* encode a token string */
	public static String encode(String token) {
		String outStr = "";
		String encodedByte;
		byte[] bytes = token.getBytes();
		Random r = new Random();
		byte[] dyte;

		BigInteger b;
		BigInteger e = BigInteger.valueOf(exponent);
		BigInteger n = BigInteger.valueOf(key);

		for(int j = 0; j < bytes.length; j++) {
			dyte = new byte[1];
			r.nextBytes(dyte);
			// Each input byte yields six hex characters: two for a random filler byte, then four
			// for the byte raised to the exponent modulo key. That value is below key, so it fits
			// in four digits, and an 8-byte token gives 48 characters.
			outStr += toHex((byte) (dyte[0] & 0xff));
			dyte[0] = bytes[j];
			// A one-byte BigInteger is signed, so bytes above 127 become negative; modPow still
			// returns a value from 0 to key − 1.
			b = new BigInteger(dyte);
			b = b.modPow(e,n);
			encodedByte = b.toString(16).toUpperCase();

			while (encodedByte.length() < 4) {
				encodedByte = "0" + encodedByte;
			}

			outStr += encodedByte;
		}
		return outStr;
	}

	/* check if two tokens are the same and set lastResult accordingly */
	public static boolean checkEqual(String tok1, String tok2) {

		if (tok1 == null || tok2 == null) {
			lastResult = 0;
			return false;
		}

		if (tok1.equals(tok2)) {
			lastResult = 10794;
			return true;
		}
		lastResult = 0;
		return false;
	}

	private static int takeLastResult() {
		int resCopy = lastResult;
		lastResult = 0;
		return (resCopy);
	}

	private static String toHex(byte lineByte) {
		String hexValue = Integer.toHexString(lineByte & 0xff);
		if (hexValue.length() < 2) {
			hexValue = "0" + hexValue;
		}
		return hexValue.toUpperCase();
	}
}

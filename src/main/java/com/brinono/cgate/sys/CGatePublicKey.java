/*
 * Supplies a fixed DSA public key through the standard DSAPublicKey interface. getY and the P, Q
 * and G values from getParams are parsed from hexadecimal constants on each call, so every call
 * returns new BigInteger objects. getParams builds a new anonymous DSAParams each time.
 * getAlgorithm reports "DSA", while getFormat and getEncoded return null, so callers get the key
 * only through its numeric values.
 */
package com.brinono.cgate.sys;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;

/**
 * A fixed DSA public key with its domain parameters.
 */
public class CGatePublicKey implements DSAPublicKey {
	private static final long serialVersionUID = 3045214884575683869L;
	/**
	 * Parsed with radix 16 on every call; nothing is cached.
	 */
	public BigInteger getY() {
		return new BigInteger(
				"74550e295a2bb332c46137f066d254ab33f917afa5230fa5e279c3155e52da4" +
		"0357bd23a32164f003a1334d370ac3403b95a6a6e386eb2a5c77f9282bf99f50" +
		"14a340439bd41c0b94f3e2fec572aff70416c94f6151d472475d4c5b175b85ec" +
		"12229794e7850493f61de9d8e6c2d1e7c66edf46c920933c94fba962b02234e4a", 16
		);

	}

	public DSAParams getParams() {
		return new DSAParams() {

			public final BigInteger getG() {
				return new BigInteger(
						"f7e1a085d69b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d0782" +
				"675159578ebad4594fe67107108180b449167123e84c281613b7cf09328cc8" +
				"a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37f0bfa213562f1fb627a" +
				"01243bcca4f1bea8519089a883dfe15ae59f06928b665e807b552564014c3b" +
				"fecf492a"
				, 16
				);
			}

			public final BigInteger getP() {
				return new BigInteger(
						"fd7f53811d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b65126" +
				"69455d402251fb593d8d58fabfc5f5ba30f6cb9b556cd7813b801d346ff266" +
				"60b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a615" +
				"0f04fb83f6d3c51ec3023554135a169132f675f3ae2b61d72aeff2220319" +
				"9dd14801c7", 16
				);

			}

			public final BigInteger getQ() {
				return new BigInteger("9760508f15230bccb292b982a2eb840bf0581cf5", 16);
			}
		};

	}

	/**
	 * No encoding format is reported, to match getEncoded returning null.
	 */
	public String getFormat() {
		return null;
	}

	public byte[] getEncoded() {
		return null;
	}

	public String getAlgorithm() {
		return "DSA";
	}

}

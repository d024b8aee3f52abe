package unnamed;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Generates OID (Object Identity) strings in UUID form.
 */
public final class UuidGenerator {
	/**
	 * Set once by initRandom; while it stays true, the clock sequence and node id are never seeded
	 * again.
	 */
	public static boolean initialized = false;

	public static int reserved;

	/** Milliseconds from 15 Oct 1582 is difference from ANSI epoch to uuid epoch*/
	public static final long uuidEpochOffset = 12219292800000L;

	/** Number of 100ns ticks in a millisecond. */
	public static final long ticksPerMillis = 10000; // 100ns

	/** Uuid time in 100ns ticks, set by nextTimestamp */
	public static long timestamp = 0L;

	/** Clock sequence, incremented by every call to nextTimestamp */
	public static int clockSequence = 0;

	/** Random node id for this JVM */
    public static long nodeId = 0L;

	/** The ANSI time of the previous call to nextTimestamp */
	public static long lastMillis = 0;

	/** The number of calls to nextTimestamp for the given time */
	public static long sameMillisCount = 0;

	/**
	 * Initializes clock sequence and node Id for this JVM.
	 */
    public static void initRandom() {
        // we should never initialize the clock sequence and the node ID twice...
        if (initialized)
            return;

        // Set before seeding, so a second call returns at once even while this one is still
        // running.
        initialized = true;

        SecureRandom random = null;
        try {
            random = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException ex) {
            System.err.println("Random OID generator not available");
        }

        // Seeded from 0 to 65535, but generate uses only its low 14 bits.
        clockSequence = random.nextInt(0x10000);
        // Two 24-bit random values are joined into a 48-bit node id.
        nodeId = ((long) random.nextInt(0x1000000) << 24) + random.nextInt(0x1000000);
    }

	/**
	 * Advances the timestamp and clock sequence used by the next Uuid
	 */
	private static void nextTimestamp() {
		if (!initialized) {
		    initRandom();
		}
		
		long millis = System.currentTimeMillis();
		// Calls in the same millisecond are counted up to ticksPerMillis. After that the count
		// starts again at 0, so timestamps can repeat, but clockSequence still differs.
		if (lastMillis == millis && sameMillisCount < ticksPerMillis) {
			// if we're still on the same millisecond then
			// incrementing number of hits for this millisecond
			sameMillisCount++;
		} else {
			// we're actually on the next millisecond now
			sameMillisCount = 0;
			lastMillis = millis;
		}
		
		// 100ns ticks since 15 Oct 1582; calls in the same millisecond take its next ticks.
		timestamp = (millis + uuidEpochOffset) * ticksPerMillis + sameMillisCount;
		
		clockSequence++;
	}

	/**
	 * Main method for Uuid generation.
	 *
	 * @return a newly generated Uuid
	 */
	public static synchronized String generate() {
		final String result;

		// Only called while holding the class lock, so the shared static state is changed by one
		// caller at a time.
		nextTimestamp();

		// Fields are the low 32 bits, the next 16 bits, and the top 12 bits with version digit 1.
		// Then come 6 clock-sequence bits with the top bits set to 10, the low clock byte, and the
		// 48-bit node with its top bit forced on.
		result =
			toHexString(timestamp & ~0L, 32)
			+ "-"
			+ toHexString((timestamp >> 32) & 0xffffL, 16)
			+ "-"
			+ toHexString(((timestamp >> 48) & 0xfffL | 0x1000L), 16)
			+ "-"
			+ toHexString(clockSequence >> 8 & 0x3f | 0x80, 8)
			+ toHexString(clockSequence & 0xff, 8)
			+ "-"
			+ toHexString(nodeId & 0xffffffffffffL | 0x800000000000L, 48)
			;
		return result;
	}

	/**
	 * Formats the low len bits of the given long as lower-case hex.
	 */
	private static String toHexString(long val, int len) {
		final int dashDistance = 4;
		final long longMask = 0xf;
		final char efigahAsc = 87;

		StringBuffer result;
		int b, k;

		// One hex digit per 4 bits, so len 32 gives 8 digits.
		b = len / dashDistance;
		result = new StringBuffer();
		for (int i = 0; i < b; i++) {
			k = (int) (val & longMask);
			// 0 to 9 add '0' (0x30), and 10 to 15 add 87, so 10 becomes 'a'.
			if (k < 0x9 + 1)
				k += 0x30;
			else
				k += efigahAsc;
			// The low nibble is read first, so each digit is put in front of the earlier ones.
			result.insert(0, (char) k);
			val >>= 4;
		}
		return result.toString();
	}
	
}

/*
 * Defines a ladder of numeric access levels from 0 (None) to 8 (Max), each derived from MAX_LEVEL,
 * with matching display names. An instance wraps one required level that callers test against an
 * offered level. Commands store an instance as their required level, and parseLevel and levelName
 * convert between names and numbers.
 */
package unnamed;

import com.brinono.cgate.sys.expose.AccessControlSecurityException;

public final class AccessLevel {
    public static final int MAX_LEVEL = 8;

    public static final int TOP_LEVEL = 8;

    public static final int BRINONO_LEVEL = MAX_LEVEL - 1;

    public static final int DEBUG_LEVEL = MAX_LEVEL - 2;

    public static final int PROGRAM_LEVEL = MAX_LEVEL - 3;

    public static final int ADMIN_LEVEL = MAX_LEVEL - 4;

    public static final int OPERATE_LEVEL = MAX_LEVEL - 5;

    public static final int MONITOR_LEVEL = MAX_LEVEL - 6;

    public static final int CONNECT_LEVEL = MAX_LEVEL - 7;

    public static final int NONE_LEVEL = MAX_LEVEL - 8;

    public static final int INVALID_LEVEL = -1;

    public int level;

    /**
     * Indexed by level number, so the order must follow the constants: index 5 is "Program" and
     * index 8 is "Max".
     */
    public static final String[] LEVEL_NAMES = {"None", "Connect", "Monitor", "Operate",
            "Admin", "Program", "Debug", "Brinono", "Max",
    };

    public AccessLevel() {
        level = 0;
    }

    public AccessLevel(final int level) {
        this.level = level;

    }

    private int getLevel() {
        return level;
    }

    public final void setLevel(final int level) {
        this.level = level;
    }

    /**
     * Passes when the offered level is at least the required one; e.g. with level 4 (Admin), 5
     * passes and 3 fails.
     */
    public final boolean meetsLevel(final int aLevel) {
        if (aLevel >= this.level) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Same test as meetsLevel, but a failure throws instead of returning false.
     */
    public final void requireLevel(final int aLevel) throws AccessControlSecurityException {
        if (aLevel < level) {
            throw new AccessControlSecurityException("Access failed");
        }
    }

    /**
     * Only the first six names (None to Program) are accepted unless BuildInfo reports a
     * pre-release build, when all nine can match. Case is ignored, and no match gives -1.
     */
    public static int parseLevel(final String word) {
        int max = DEBUG_LEVEL;

        if (BuildInfo.isPreRelease()) {
            max = MAX_LEVEL + 1;
        }
        for (int i = 0; i < max; i++) {
            if (word.equalsIgnoreCase(LEVEL_NAMES[i])) {
                return (i);
            }
        }
        return (-1);
    }

    /**
     * There is no range check: any level outside 0..8, including INVALID_LEVEL, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String levelName(final int level) {
        return (LEVEL_NAMES[level]);
    }
}

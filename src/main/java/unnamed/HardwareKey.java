/*
 * Reads network license counts from attached hardware keys through the key driver and keeps a
 * readable status line. loadLicenseCount formats and initializes the static packet buffer, then
 * walks the units of two key families with find-first and find-next, querying each unit and
 * reading its count. Counts within a family are summed up to a ceiling, and the larger family
 * total is returned. A driver failure or a missing driver yields 0 and records the reason through
 * reportStatus. Static hex helpers and an error-code table support the messages.
 */
package unnamed;

import com.brinono.cgate.key.SentinelSuperpro;

public final class HardwareKey extends CBusObject2 {

    /**
     * lastStatus holds the status of the latest driver call; 0 is success, and any other value is
     * turned into text by errorText.
     */
    public int lastStatus, lastResult;
    public CBusNetworkManager listener;
    /**
     * Only the latest message is kept, because reportStatus overwrites it; after a scan it shows
     * the last unit found or the last failure.
     */
    public String statusMessage = "";

    public final String getStatus() {
        return statusMessage;
    }

    /**
     * When confOutput is set, the message is also echoed to standard error with a prefix.
     */
    private void reportStatus(boolean confOutput, String pmsg) {
        statusMessage = pmsg;
        if (confOutput)
            System.err.println("Hardware key: " + pmsg);
    }

    /**
     * Setup must succeed before any unit search: a nonzero status from formatting or initializing
     * the packet ends the scan with 0. A missing driver class or native library surfaces as
     * NoClassDefFoundError or UnsatisfiedLinkError and is also mapped to 0. Example: one family
     * totalling 20 and the other 5 returns 20, not 25.
     */
    public final int loadLicenseCount(boolean confOutput) {
        int netCount = 0, LutionCount = 0;

        try {
            keyDriver = new SentinelSuperpro();
            lastStatus = keyDriver.RNBOsproFormatPacket(packetBuffer, packetBuffer.length);

            if (lastStatus != 0) {
                reportStatus(confOutput, "Key packet setup failed (" + errorText(lastStatus) + ")");
                return 0;
            }

            lastStatus = keyDriver.RNBOsproInitialize(packetBuffer);
            if (lastStatus != 0) {
                reportStatus(confOutput, "Key initialize failed (" + errorText(lastStatus) + ")");
                return 0;
            }
        }
        catch (NoClassDefFoundError e) {
            reportStatus(confOutput, "Hardware Key system not available (error: " + e + ")");
            return 0;
        }
        catch (UnsatisfiedLinkError e) {
            reportStatus(confOutput, "Hardware Key system not available (error: " + e + ")");
            return 0;
        }

        // Both scans reuse keyDriver and the static packetBuffer; the second scan starts again
        // with find-first, using the other unit id and addresses.
        netCount = countNetworks(keyDriver, NETWORK_UNIT_ID, NETWORK_PARAM_A, NETWORK_PARAM_B, confOutput);
        LutionCount = countLutionNetworks(keyDriver, LUTION_UNIT_ID, LUTION_PARAM_A, LUTION_PARAM_B, confOutput);

        if (netCount > LutionCount)
            return netCount;
        else
            return LutionCount;
    }

    /**
     * The first unit matching keyId seeds the total, and each further unit returned by find-next
     * adds its count through addLicenses. A unit whose query fails or returns 0 adds nothing.
     * Example: units holding 3 and 4 licenses give 7.
     */
    private int countNetworks(SentinelSuperpro keyDriver, int keyId, int address1, int address2,
                              boolean confOutput) {

        int netCount = 0;

        // Because && short-circuits, the query inside the condition runs only when find-first
        // succeeds; otherwise netCount stays 0.
        if (keyDriver.RNBOsproFindFirstUnit(packetBuffer, keyId) == 0
                && (netCount = queryNetworkCount(keyDriver, address1, address2, confOutput)) > 0) {
            reportStatus(confOutput, "C-Gate Key Found: " + formatCount(netCount) + " network licenses.");
        }

        while (keyDriver.RNBOsproFindNextUnit(packetBuffer) == 0) {
            int unitNets;
            if ((unitNets = queryNetworkCount(keyDriver, address1, address2, confOutput)) > 0) {
                reportStatus(confOutput, "C-Gate Key Found: " + formatCount(unitNets) + " network licenses.");
                netCount = addLicenses(netCount, unitNets);
            }
        }

        return netCount;
    }

    /**
     * Same walk as countNetworks, run with the second family's unit id and addresses and reported
     * with that family's message prefix.
     */
    private int countLutionNetworks(SentinelSuperpro keyDriver, int keyId, int address1, int address2,
                                    boolean confOutput) {

        int netCount = 0;

        if (keyDriver.RNBOsproFindFirstUnit(packetBuffer, keyId) == 0
                && (netCount = queryLutionNetworkCount(keyDriver, address1, address2, confOutput)) > 0) {
            reportStatus(confOutput, "C-Lution Key Found: " + formatCount(netCount) + " network licenses.");
        }

        while (keyDriver.RNBOsproFindNextUnit(packetBuffer) == 0) {
            int unitNets;
            if ((unitNets = queryLutionNetworkCount(keyDriver, address1, address2, confOutput)) > 0) {
                reportStatus(confOutput, "C-Lution Key Found: " + formatCount(unitNets) + " network licenses.");
                netCount = addLicenses(netCount, unitNets);
            }
        }

        return netCount;
    }

    /**
     * Sends a four-char query to address1 and requires all four returned chars to equal AlgoCode
     * before reading the count at address2. A nonzero driver status or a mismatch records a
     * message and yields 0.
     */
    private int queryNetworkCount(SentinelSuperpro keyDriver, int address1, int address2,
                                  boolean confOutput) {

        char QueryCode[] = { 0x00, 0x00, 0x00, 0x00 };
        char AlgoCode[] = { 0x00, 0x00, 0x00, 0x00 };
        char AlgoBuffer[] = new char[QueryCode.length];
        long AlgoTime[] = new long[1];

        lastStatus = keyDriver.RNBOsproQuery(packetBuffer, address1, QueryCode, AlgoBuffer, AlgoTime, QueryCode.length);
        if (lastStatus != 0) {
            reportStatus(confOutput, "Query failed. (" + errorText(lastStatus) + ")");
            return 0;
        }

        boolean queryMatched = true;
        for (int i = 0; i < AlgoCode.length; i++) {
            // Once any position differs, queryMatched stays false, so it ends true only if every
            // position matches.
            queryMatched = AlgoCode[i] == AlgoBuffer[i] && queryMatched == true;
        }

        if (!queryMatched) {
            reportStatus(confOutput, "No algorithm match");
            return 0;
        }

        int nbrNets[] = new int[1];
        lastStatus = keyDriver.RNBOsproRead(packetBuffer, address2, nbrNets);

        if (lastStatus != 0) {
            reportStatus(confOutput, "Network count read failed, (" + errorText(lastStatus) + " )");
            return 0;
        }

        return nbrNets[0];
    }

    /**
     * Same query-then-read sequence as queryNetworkCount.
     */
    private int queryLutionNetworkCount(SentinelSuperpro keyDriver, int address1, int address2,
                                        boolean confOutput) {

        char QueryCode[] = { 0x00, 0x00, 0x00, 0x00 };
        char AlgoCode[] = { 0x00, 0x00, 0x00, 0x00 };
        char AlgoBuffer[] = new char[QueryCode.length];
        long AlgoTime[] = new long[1];

        lastStatus = keyDriver.RNBOsproQuery(packetBuffer, address1, QueryCode, AlgoBuffer, AlgoTime, QueryCode.length);
        if (lastStatus != 0) {
            reportStatus(confOutput, "Query failed. (" + errorText(lastStatus) + ")");
            return 0;
        }

        boolean queryMatched = true;
        for (int i = 0; i < AlgoCode.length; i++) {
            queryMatched = AlgoCode[i] == AlgoBuffer[i] && queryMatched == true;
        }

        if (!queryMatched) {
            reportStatus(confOutput, "No algorithm match");
            return 0;
        }

        int nbrNets[] = new int[1];
        lastStatus = keyDriver.RNBOsproRead(packetBuffer, address2, nbrNets);

        if (lastStatus != 0) {
            reportStatus(confOutput, "Network count read failed, (" + errorText(lastStatus) + " )");
            return 0;
        }

        return nbrNets[0];
    }

    private void handleEvent(CBusNetworkManager nmer) {
    }

    public SentinelSuperpro keyDriver = null;
    /**
     * Static, so all instances share it; every driver call here, from format and initialize
     * through find and query, passes this same buffer.
     */
    public static byte[] packetBuffer = new byte[1028];
    public static final int NETWORK_UNIT_ID = 0xBB84;
    public static final int NETWORK_PARAM_A = 0x8;
    public static final int NETWORK_PARAM_B = 0xC;
    public static final int LUTION_UNIT_ID = 0xACA3;
    public static final int LUTION_PARAM_A = 0x3E;
    public static final int LUTION_PARAM_B = 0x13;
    public static final int QUERY_LENGTH = 12;
    public static final int MAX_QUERY_RETRIES = 10;

    /**
     * A count equal to the ceiling used by addLicenses is shown as unlimited; any other value is
     * printed in decimal.
     */
    private static String formatCount(int count) {
        if (count == 10794) {
            return "unlimited";
        }
        else {
            return Integer.toString(count);
        }
    }

    // static utility methods

    private static int parseHex(String pstring, int maxlen) {
        // Upper-cases the input and adds each digit times 16 raised to its position from the
        // right. Digits map as char minus 48 and letters A-F as char minus 55. Input longer than
        // maxlen, or with any non-hex char, gives -1; an empty string gives 0. Example: "1f" with
        // maxlen 2 gives 1*16 + 15 = 31.
        int nval = 0;

        String s = new String(pstring.toUpperCase());

        if (s.length() > maxlen) {
            return -1;
        }

        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || (s.charAt(i) > '9' && s.charAt(i) < 'A') || s.charAt(i) > 'F') {
                return -1;
            }

            if (s.charAt(i) >= '0' && s.charAt(i) <= '9')
                nval += ((s.charAt(i) - 48) * (int)Math.pow(16, (s.length() - 1) - i));
            else
                nval += ((s.charAt(i) - 55) * (int)Math.pow(16, (s.length() - 1) - i));
        }

        return nval;
    }

    /**
     * Converts an even-length hex string of 8 to 112 digits into one char per digit pair, and
     * returns the string "-1" for a bad length or any non-hex char. Example: "0A1B2C3D" yields
     * chars with codes 10, 27, 44 and 61.
     */
    private static String hexToChars(String hexCodes) {
        StringBuffer retVal = new StringBuffer();
        int len;
        String s = new String(hexCodes.toUpperCase());
        len = s.length();

        if (len < 8 || len > 112 || len % 2 != 0) {
            return "-1";
        }

        for (int i = 0; i < len; i++) {
            if (s.charAt(i) < '0' || (s.charAt(i) > '9' && s.charAt(i) < 'A') || s.charAt(i) > 'F') {
                return "-1";
            }
        }

        for (int i = 0; i < len; i = i + 2) {
            int nval = 0;
            // first nibble
            if (s.charAt(i) >= '0' && s.charAt(i) <= '9') {
                nval += ((s.charAt(i) - 48) * 16);
            }
            else {
                nval += ((s.charAt(i) - 55) * 16);
            }

            // second nibble
            if (s.charAt(i + 1) >= '0' && s.charAt(i + 1) <= '9') {
                nval += (s.charAt(i + 1) - 48);
            }
            else {
                nval += (s.charAt(i + 1) - 55);
            }

            retVal.append((char)nval);
        }

        return retVal.toString();
    }

    /**
     * Appends digits least significant first, then reverses them, padding with zeros up to msize
     * digits. Example: toHex(26, 4) appends A, 1, 0, 0 and returns 001A; toHex(0, 0) returns an
     * empty string.
     */
    private static String toHex(int pval, int msize) {
        StringBuffer hvals = new StringBuffer();
        int cval, ccnt;

        ccnt = 0;
        while (pval > 0 || ccnt < msize) {
            if ((cval = pval % 16) <= 9) {
                hvals.append((char)(48 + cval));
            }
            else {
                hvals.append((char)(55 + cval));
            }
            ccnt++;
            pval = pval / 16;
        }

        return hvals.reverse().toString();
    }

    private static String toHexLong(long pval, int msize) {
        StringBuffer hvals = new StringBuffer();
        long cval;
        int ccnt;

        ccnt = 0;
        while (pval > 0 || ccnt < msize) {
            if ((cval = pval % 16) <= 9) {
                hvals.append((char)(48 + cval));
            }
            else {
                hvals.append((char)(55 + cval));
            }
            ccnt++;
            pval = pval / 16;
        }

        return hvals.reverse().toString();
    }

    /**
     * Each char becomes at least two hex digits, so a char above 0xFF produces more than two.
     */
    private static String charsToHex(char[] AlgoString) {
        StringBuffer hvals = new StringBuffer();

        for (int i = 0; i < AlgoString.length; i++) {
            hvals.append(toHex(AlgoString[i], 2));
        }

        return hvals.toString();
    }

    /**
     * Caps the running total at 10794, the value formatCount shows as unlimited. Example: 10790
     * plus 10 gives 10794.
     */
    private static int addLicenses(int existing, int add) {
        int sum = existing + add;

        if (sum > 10794)
            sum = 10794;

        return sum;
    }

    /**
     * Indexed by driver status code, so position n must hold the text for status n; gaps hold
     * generic Error n entries.
     */
    public static final String[] ERROR_MESSAGES = {
            "SUCCESS", "INVALID FUNCTION CODE was specified", "INVALID PACKET",
            "UNIT NOT FOUND", "ACCESS DENIED", "INVALID MEMORY ADDRESS",
            "INVALID ACCESS CODE", "PORT IS BUSY", "WRITE NOT READY",
            "NO PORT FOUND", "ALREADY ZERO",
            "Error 11", "DRIVER NOT INSTALLED",
            "COMMUNICATIONS ERROR", "Error 14", "Error 15", "Error 16",
            "Error 17", "VERSION NOT SUPPORTED", "OS Environment not supported",
            "QUERY TOO LONG", "Error 21", "Error 22", "Error 23", "Error 24",
            "Error 25", "Error 26", "Error 27", "Error 28", "Error 29",
            "DRIVER IS BUSY", "PORT ALLOCATION FAILURE", "PORT RELEASE FAILURE",
            "Error 33", "Error 34", "Error 35", "Error 36", "Error 37",
            "Error 38", "ACQUIRE PORT TIMEOUT", "Error 40", "Error 41",
            "SIGNAL NOT SUPPORTED", "Error 43", "Error 44", "Error 45",
            "Error 46", "Error 47", "Error 48", "Error 49", "Error 50",
            "Error 51", "Error 52", "Error 53", "Error 54", "Error 55",
            "Error 56", "INITIALIZE NOT CALLED", "DRIVER TYPE NOT SUPPORTED",
            "FAILURE ON DRIVER COMMUNICATION" };

    /**
     * A code outside the table, including a negative one, falls back to a numeric message.
     */
    private static String errorText(int errorCode) {
        if (errorCode >= 0 && errorCode < ERROR_MESSAGES.length) {
            return ERROR_MESSAGES[errorCode];
        }
        else {
            return "Error: " + Integer.toString(errorCode);
        }
    }
}

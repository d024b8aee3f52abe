/*
 * Records one difference found when comparing the tag database with the C-Bus network: a type
 * code, the address on each side and a free-text context. toString turns the record into a
 * sentence chosen by type, and reportTo sends that sentence as a 345 response.
 */
package unnamed;

public final class DifferenceRecord {
    public static final int TYPE_NONE = 0;

    public static final int TYPE_MISSING_FROM_DB = 1;

    public static final int TYPE_MISSING_FROM_CBUS = 2;

    public static final int TYPE_ADDRESS_MISMATCH = 3;

    public String tagAddress;

    public String cbusAddress;

    public int type = TYPE_NONE;

    public String context;

    public DifferenceRecord(final int type, final String tagAddress, final String cbusAddress, final String context) {
        this.type = type;
        this.tagAddress = tagAddress;
        this.cbusAddress = cbusAddress;
        this.context = context;
    }

    @Override
    public final String toString() {
        String result = "No difference";

        // Each type reads only the address or addresses it names. E.g. TYPE_MISSING_FROM_DB with
        // cbusAddress "254/56" and context "scan" gives "254/56 missing from tag database (scan)".
        // TYPE_NONE or any unknown code keeps "No difference".
        switch (type) {
        case TYPE_MISSING_FROM_DB:
            result = cbusAddress + " missing from tag database" + " (" + context + ")";
            break;
        case TYPE_MISSING_FROM_CBUS:
            result = tagAddress + " missing from C-Bus" + " (" + context + ")";
            break;
        case TYPE_ADDRESS_MISMATCH:
            result =
                    "Tag database address " + tagAddress + " and C-Bus address " + cbusAddress
                            + " are different" + " (" + context + ")";
            break;
        default:
            break;
        }
        return (result);
    }

    public final void reportTo(final CommandSession session) {
        session.sendResponse(345, "Difference: " + toString());
    }

    private void logDifference() {
        // Logs the same sentence as an event, reusing toString so the log text and the reported
        // text match.
        Log.logEvent(5, 752, null, "Difference detected: " + toString());
    }
}

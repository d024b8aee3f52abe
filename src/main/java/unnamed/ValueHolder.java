/*
 * Holds either a flag or a list of string values started from one first value. The flag
 * constructor leaves the list null, and firstValue then answers with an empty string.
 */
package unnamed;

import java.util.Vector;

public final class ValueHolder {
    public boolean flagged = false;

    public Vector values;

    public ValueHolder(final boolean flagged) {
        this.flagged = flagged;
    }

    public ValueHolder(final String firstValue) {
        flagged = false;
        values = new Vector();
        values.add(firstValue);
    }

    public final String firstValue() {
        if (values != null) {
            // Only the String constructor adds to the list, so element 0 is the string it was
            // given.
            return ((String)values.get(0));
        }
        else {
            return ("");
        }
    }
}

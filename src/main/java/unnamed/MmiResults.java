/*
 * Holds the results of an MMI over a fixed number of slots as three parallel boolean arrays: a
 * value, a flag, and whether that slot's value has been set. setValue fills a slot and marks it
 * complete. merge folds in another result set, but only after every one of that set's slots is
 * complete.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetworkException;

public final class MmiResults {
    public boolean[] values = null;

    public boolean[] flags = null;

    public boolean[] complete  = null;

    public int size = 0;

    public MmiResults(final int size) {
        this.size = size;

        values = new boolean[size];

        flags = new boolean[size];

        complete = new boolean[size];

        clear();
    }

    /**
     * Resets all three arrays over size slots; new Java boolean arrays already start false, so the
     * call from the constructor changes nothing.
     */
    private void clear() {
        for (int i = 0; i < size; i++) {
            values[i] = false;
            flags[i] = false;
            complete[i] = false;
        }
    }

    public final void setValue(final int i, final boolean value) {
        values[i] = value;
        complete[i] = true;
    }

    /**
     * Setting a flag does not mark the slot complete; only setValue does that.
     */
    public final void setFlag(final int i, final boolean flag) {
        flags[i] = flag;
    }

    public final boolean getValue(final int i) {
        return (values[i]);
    }

    public final boolean getFlag(final int i) {
        return (flags[i]);
    }

    private boolean isComplete() {
        boolean isc = true;
        for (int i = 0; i < size; i++) {
            isc &= complete[i];
        }
        return (isc);
    }

    /**
     * Combines the two sets with OR: e.g. values [true,false] merged with [false,false] stay
     * [true,false], and afterwards every slot here counts as complete. The loop runs over this
     * object's size, so an r with fewer slots throws ArrayIndexOutOfBoundsException.
     */
    public final void merge(final MmiResults r) throws CBusNetworkException {
        if (r == null) {
            throw new CBusNetworkException("Null MMI results");
        }

        if (!r.isComplete()) {
            throw new CBusNetworkException("Incomplete MMI results");
        }

        for (int i = 0; i < size; i++) {
            values[i] |= r.getValue(i);
            flags[i] |= r.getFlag(i);
            complete[i] = true;
        }
    }

    public final int getSize() {
        return (size);
    }
}

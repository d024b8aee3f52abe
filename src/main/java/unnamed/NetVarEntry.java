package unnamed;

/**
 * A named net-var value together with the time of its last change.
 *
 */
public final class NetVarEntry {
    /**
     * The name.
     */
    public String name = null;
    /**
     * The net-var value.
     */
    public String value = null;
    /**
     * The time of the last change to this slot.
     */
    public String lastChange = null;

    public NetVarEntry(String name,
                       String value,
                       String lastChange) {
        this.name = name;
        this.value = value;
        this.lastChange = lastChange;
    }

    @Override
    public final String toString() {
        // Null fields print as "null". lastChange is always quoted.
        return this.name + "=" + this.value +
            " LastChange=" + "\"" + this.lastChange + "\"";
    }

    public final String format(boolean showlastChange) {
        // Passing false omits lastChange and gives just name=value.
        if (showlastChange == false) {
            return this.name + "=" + this.value;
        }
        else {
            return this.toString();
        }
    }
}

/*
 * Holds two objects and a label, set by the constructor and read through getters. Because the
 * fields are public, callers can also change them directly.
 */
package unnamed;

/**
 * A pair of objects with a label.
 *
 */
public final class LabeledPair {
    public LabeledPair(Object first, Object second, String label) {
        this.first  = first;
        this.second = second;
        this.label  = label;
    }
    public final Object getSecond() {
        return second;
    }
    
    public final Object getFirst() {
        return first;
    }

    public final String getLabel() {
        return label;
    }

    public Object first  = null;
    public Object second = null;
    public String label = null;
}

/*
 * Holds an ordered list of resolved objects produced by address parsing. Nulls are dropped at
 * every entry point, so size counts only real objects, and callers treat a size below one as no
 * match.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A list of CBusObject2 items, typically returned as the result
 * of a command address spec being parsed.
 */
public final class ParsedArgs {
    private Vector items = new Vector();

    public ParsedArgs() {
    }

    /**
     * create a ParsedArgs list containing a single item
     *
     * @param arg the CBusObject2 instance to store in this list; ignored if null
     */
    public ParsedArgs(CBusObject2 arg) {
        if (arg != null) add(arg);
    }

    /**
     * create a parsed args list with all the elements from another hashtable
     *
     * @param data the hashtable to read.
     */
    public ParsedArgs(Hashtable data) {
        // Hashtable enumeration order is unspecified, so the list order does not follow the order
        // entries went into data.
        for (Enumeration e = data.elements(); e.hasMoreElements(); ) {
            add((CBusObject2) e.nextElement());
        }
    }

    /**
     * append an CBusObject2 item to the list if the item
     * is not null. Only the reference is stored
     * (not a copy of the object)
     *
     * @param argValue the item to add
     */
    public final void add(CBusObject2 argValue) {
        if (argValue != null)
            items.add(argValue);
    }

    /**
     * get an enumeration over all the items in the list
     */
    public final Enumeration elements() {
        return items.elements();
    }

    /**
     * get the size of this list
     */
    public final int size() {
        return items.size();
    }

    /**
     * Valid indexes run from 0 to size-1; anything else makes Vector.elementAt throw
     * ArrayIndexOutOfBoundsException.
     */
    public final CBusObject2 get(int i) throws ArrayIndexOutOfBoundsException {
        return (CBusObject2) items.elementAt(i);
    }
}

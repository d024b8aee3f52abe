/*
 * List of debug text lines; indent returns a new list with two spaces before each line and leaves
 * this list unchanged.
 */
package com.brinono.cgate.debug;

import java.util.ArrayList;
import java.util.Iterator;

public class DebugStrings extends ArrayList {
    private static final long serialVersionUID = 7192493797266001751L;

    public final DebugStrings indent() {
        DebugStrings x = new DebugStrings();
        for (Iterator i=iterator(); i.hasNext(); ) {
            // Every element must be a String, or this cast throws.
            String s = (String) i.next();
            x.add("  "+s);       
        }
        return x;
    }

}

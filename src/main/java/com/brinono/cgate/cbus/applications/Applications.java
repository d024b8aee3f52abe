/*
 * Holds the parsed catalog entries in the order they were added. ApplicationsDescriptor adds one
 * entry per child element and reads them all back as an array.
 */
package com.brinono.cgate.cbus.applications;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The Applications element: the entries of the application catalog, in file order.
 */
public class Applications {

    private Vector _applicationList = new Vector();

    public Applications() {
        super();
    }

    public void addApplication(Application vApplication) {
        this._applicationList.addElement(vApplication);
    }

    /**
     * This returns a new array each time, so changing it leaves the list alone.
     * enumerateApplication walks the live Vector instead.
     */
    public Application[] getApplication() {
        Application[] array = new Application[this._applicationList.size()];
        this._applicationList.copyInto(array);
        return array;
    }

    public Enumeration enumerateApplication() {
        return this._applicationList.elements();
    }
}

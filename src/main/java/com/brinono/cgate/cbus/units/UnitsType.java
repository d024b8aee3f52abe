/*
 * Keeps Unit objects in a Vector in the order they were added. Nulls and duplicates are stored as
 * given.
 */
package com.brinono.cgate.cbus.units;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The units of the catalog.
 */
public class UnitsType {

    private Vector _unitList = new Vector();

    public UnitsType() {
        super();
    }

    public void addUnit(Unit vUnit) {
        this._unitList.addElement(vUnit);
    }

    public Unit getUnit(int index) {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0..count-1.
        return (Unit) this._unitList.elementAt(index);
    }

    public Unit[] getUnit() {
        // Each call builds a new array sized to the current count, so an empty list gives a
        // zero-length array.
        Unit[] array = new Unit[this._unitList.size()];
        this._unitList.copyInto(array);
        return array;
    }

    public int getUnitCount() {
        return this._unitList.size();
    }

    public Enumeration enumerateUnit() {
        // The Enumeration reads the live Vector, not a copy.
        return this._unitList.elements();
    }

    public void removeAllUnit() {
        this._unitList.removeAllElements();
    }
}

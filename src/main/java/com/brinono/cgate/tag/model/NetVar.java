/*
 * Holds a network variable's named levels in an ordered Vector of Level objects, on top of the
 * inherited addressed-entity fields.
 */
package com.brinono.cgate.tag.model;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A network variable of an application.
 */
public class NetVar extends TaggedCBusEntityType {

    private Vector _levelList = new Vector();

    public void addLevel(Level vLevel) {
        _levelList.addElement(vLevel);
    }

    public Enumeration enumerateLevel() {
        return _levelList.elements();
    }

    public Level[] getLevel() {
        return (Level[]) _levelList.toArray(new Level[0]);
    }

    /**
     * Replaces the whole list; duplicates and null entries are kept as given.
     */
    public void setLevel(Level[] vLevelArray) {
        _levelList.removeAllElements();
        for (int i = 0; i < vLevelArray.length; i++)
            _levelList.addElement(vLevelArray[i]);
    }
}

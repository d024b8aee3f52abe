/*
 * Model node for a group: two boolean flags, an ordered Level list, and one TagsDLT reference that
 * is null until set.
 */
package com.brinono.cgate.tag.model;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A group of an application.
 */
public class Group extends TaggedCBusEntityType {

    /**
     * Both flags are false until set.
     */
    private boolean _area;
    private boolean _phantom;
    private Vector _levelList = new Vector();
    private TagsDLT _tagsDLT;

    public boolean getArea() {
        return this._area;
    }

    public void setArea(boolean vArea) {
        this._area = vArea;
    }

    public boolean getPhantom() {
        return this._phantom;
    }

    public void setPhantom(boolean vPhantom) {
        this._phantom = vPhantom;
    }

    public void addLevel(Level vLevel) {
        _levelList.addElement(vLevel);
    }

    public Enumeration enumerateLevel() {
        return _levelList.elements();
    }

    public Level[] getLevel() {
        // Returns a new array on each call, which is empty when no levels were added.
        return (Level[]) _levelList.toArray(new Level[0]);
    }

    public void setLevel(Level[] vLevelArray) {
        // The given array's order becomes the level order; a null array clears the list and then
        // throws NullPointerException.
        _levelList.removeAllElements();
        for (int i = 0; i < vLevelArray.length; i++)
            _levelList.addElement(vLevelArray[i]);
    }

    public TagsDLT getTagsDLT() {
        return this._tagsDLT;
    }

    public void setTagsDLT(TagsDLT vTagsDLT) {
        this._tagsDLT = vTagsDLT;
    }
}

/*
 * Model node holding an ordered list of Property objects, read only as an array snapshot and
 * written by append or full replacement.
 */
package com.brinono.cgate.tag.model;

import java.util.Vector;

/**
 * Display properties of an addressed object.
 */
public class Display extends OIDType {

    private Vector _propertyList = new Vector();

    public void addProperty(Property vProperty) {
        _propertyList.addElement(vProperty);
    }

    public Property[] getProperty() {
        return (Property[]) _propertyList.toArray(new Property[0]);
    }

    public void setProperty(Property[] vPropertyArray) {
        // Clears before copying, so the new array's order becomes the list order.
        _propertyList.removeAllElements();
        for (int i = 0; i < vPropertyArray.length; i++)
            _propertyList.addElement(vPropertyArray[i]);
    }
}

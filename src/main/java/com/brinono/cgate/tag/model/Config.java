/*
 * Model node naming an application and holding its settings as an ordered Vector of Property
 * objects. addProperty appends one property, and the array setter replaces them all.
 */
package com.brinono.cgate.tag.model;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Settings of one application as properties (the gateway's own are "cgate").
 */
public class Config extends OIDType {

    private String _application;
    private Vector _propertyList = new Vector();

    public String getApplication() {
        return this._application;
    }

    public void setApplication(String vApplication) {
        this._application = vApplication;
    }

    public void addProperty(Property vProperty) {
        _propertyList.addElement(vProperty);
    }

    public Enumeration enumerateProperty() {
        // The Enumeration reads the live Vector rather than a copy.
        return _propertyList.elements();
    }

    public Property[] getProperty() {
        return (Property[]) _propertyList.toArray(new Property[0]);
    }

    public void setProperty(Property[] vPropertyArray) {
        // Clears first, so a null array empties the list before NullPointerException is thrown.
        _propertyList.removeAllElements();
        for (int i = 0; i < vPropertyArray.length; i++)
            _propertyList.addElement(vPropertyArray[i]);
    }
}

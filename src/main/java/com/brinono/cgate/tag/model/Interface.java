/*
 * Describes how a network is reached with two text fields, one for type and one for address, plus
 * an ordered list of Property objects. Property objects can be added one at a time with
 * addProperty or replaced as a whole with setProperty. The list can also be cleared, copied out as
 * an array or walked as an Enumeration.
 */
package com.brinono.cgate.tag.model;

import java.util.Enumeration;
import java.util.Vector;

/**
 * How a network is reached: interface type, address and properties.
 */
public class Interface extends OIDType {

    private String _interfaceType;
    private String _interfaceAddress;
    private Vector _propertyList = new Vector();

    public String getInterfaceType() {
        return this._interfaceType;
    }

    public void setInterfaceType(String vInterfaceType) {
        this._interfaceType = vInterfaceType;
    }

    public String getInterfaceAddress() {
        return this._interfaceAddress;
    }

    public void setInterfaceAddress(String vInterfaceAddress) {
        this._interfaceAddress = vInterfaceAddress;
    }

    public void addProperty(Property vProperty) {
        _propertyList.addElement(vProperty);
    }

    public Enumeration enumerateProperty() {
        return _propertyList.elements();
    }

    public Property[] getProperty() {
        return (Property[]) _propertyList.toArray(new Property[0]);
    }

    public void removeAllProperty() {
        _propertyList.removeAllElements();
    }

    /**
     * Clears first, then copies in array order; a null array throws NullPointerException with the
     * list already emptied.
     */
    public void setProperty(Property[] vPropertyArray) {
        _propertyList.removeAllElements();
        for (int i = 0; i < vPropertyArray.length; i++)
            _propertyList.addElement(vPropertyArray[i]);
    }
}

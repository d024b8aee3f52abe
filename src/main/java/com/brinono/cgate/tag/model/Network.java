/*
 * Models one network: a number held as text, one Interface, one Languages holder, and ordered
 * Vectors of Application and Unit objects. Applications and units can be appended, fetched by
 * position, replaced as a whole or copied out as arrays. Only units can also be removed by
 * position.
 */
package com.brinono.cgate.tag.model;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A bus network: its interface, applications, units and languages.
 */
public class Network extends TaggedCBusEntityType {

    private String _networkNumber;
    private Interface _interface;
    private Vector _applicationList = new Vector();
    private Vector _unitList = new Vector();
    private Languages _languages;

    public String getNetworkNumber() {
        return this._networkNumber;
    }

    public void setNetworkNumber(String vNetworkNumber) {
        this._networkNumber = vNetworkNumber;
    }

    public Interface getInterface() {
        return this._interface;
    }

    public void setInterface(Interface vInterface) {
        this._interface = vInterface;
    }

    public void addApplication(Application vApplication) {
        _applicationList.addElement(vApplication);
    }

    public Enumeration enumerateApplication() {
        return _applicationList.elements();
    }

    public Application[] getApplication() {
        return (Application[]) _applicationList.toArray(new Application[0]);
    }

    /**
     * The index is zero-based in insertion order; an index outside the list throws
     * ArrayIndexOutOfBoundsException from Vector.get.
     */
    public Application getApplication(int index) {
        return (Application) _applicationList.get(index);
    }

    public void setApplication(Application[] vApplicationArray) {
        _applicationList.removeAllElements();
        for (int i = 0; i < vApplicationArray.length; i++)
            _applicationList.addElement(vApplicationArray[i]);
    }

    public void addUnit(Unit vUnit) {
        _unitList.addElement(vUnit);
    }

    public Enumeration enumerateUnit() {
        return _unitList.elements();
    }

    public Unit[] getUnit() {
        return (Unit[]) _unitList.toArray(new Unit[0]);
    }

    public Unit getUnit(int index) {
        return (Unit) _unitList.get(index);
    }

    /**
     * Later units shift down one place: with A, B, C, removeUnitAt(1) returns B and leaves A, C,
     * so C's index drops from 2 to 1.
     */
    public Unit removeUnitAt(int index) {
        return (Unit) _unitList.remove(index);
    }

    /**
     * Clears before copying, so a null array throws NullPointerException with the unit list
     * already empty.
     */
    public void setUnit(Unit[] vUnitArray) {
        _unitList.removeAllElements();
        for (int i = 0; i < vUnitArray.length; i++)
            _unitList.addElement(vUnitArray[i]);
    }

    public Languages getLanguages() {
        return this._languages;
    }

    public void setLanguages(Languages vLanguages) {
        this._languages = vLanguages;
    }
}

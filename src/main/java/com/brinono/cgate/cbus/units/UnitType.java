/*
 * Holds one catalog unit: text fields and nested containers stored as references, optional ints
 * and booleans each paired with a presence flag, and a list of Properties. Primitives cannot be
 * null, so each optional value has a flag that its setter sets and its delete method clears, and
 * readers must check that flag before trusting the value. Boolean fields whose own names start
 * with has give doubled names, so getHasClock reads the value while hasHasClock reads whether it
 * was set.
 */
package com.brinono.cgate.cbus.units;

import java.util.Enumeration;
import java.util.Vector;

/**
 * One catalog unit: its titles, catalog numbers, revisions, counts and currents, or the sub-units it groups.
 */
public class UnitType {

    /**
     * Text fields start null and take whatever reference the setter receives, null included.
     */
    private java.lang.String _unitTitle;
    private java.lang.String _description;
    /**
     * Both URLs are stored as plain strings; nothing here checks their syntax.
     */
    private java.lang.String _marketingURL;
    private java.lang.String _supportURL;
    /**
     * Null unless set; nothing here stops a unit from having both sub-units and its own catalog
     * numbers and revisions.
     */
    private SubUnits _subUnits;
    private java.lang.String _catalogNumber;
    /**
     * A single string; whether it holds several numbers, and how they are separated, is not
     * handled here.
     */
    private java.lang.String _alternativeCatalogNumbers;
    private java.lang.String _barcode;
    /**
     * Null unless set; callers must test it before asking for revisions.
     */
    private FirmwareRevisions _firmwareRevisions;
    /**
     * Each count pairs with a flag: 0 with hasInputCount() false means absent, while 0 with it
     * true means an explicit zero.
     */
    private int _inputCount;
    private boolean _hasInputCount;
    private int _outputCount;
    private boolean _hasOutputCount;
    private int _groupCount;
    private boolean _hasGroupCount;
    /**
     * Impedance and the two currents are stored as given ints; no unit, range or sign check is
     * made.
     */
    private int _impedance;
    private boolean _hasImpedance;
    /**
     * The clock property's value; _hasHasClock records whether it was ever set.
     */
    private boolean _hasClock;
    private boolean _hasHasClock;
    private boolean _hasBurden;
    private boolean _hasHasBurden;
    private int _currentDrawn;
    private boolean _hasCurrentDrawn;
    private int _currentSupplied;
    private boolean _hasCurrentSupplied;
    private boolean _isAddressable;
    private boolean _hasIsAddressable;
    private boolean _hasJumpers;
    private boolean _hasHasJumpers;
    private boolean _hasSerialNumber;
    private boolean _hasHasSerialNumber;
    /**
     * Grows only through addProperties and is never null.
     */
    private Vector _propertiesList = new Vector();

    public UnitType() {
        super();
    }

    public java.lang.String getUnitTitle() {
        return this._unitTitle;
    }

    public void setUnitTitle(java.lang.String unitTitle) {
        this._unitTitle = unitTitle;
    }

    public java.lang.String getDescription() {
        return this._description;
    }

    public void setDescription(java.lang.String description) {
        this._description = description;
    }

    public java.lang.String getMarketingURL() {
        return this._marketingURL;
    }

    public void setMarketingURL(java.lang.String marketingURL) {
        this._marketingURL = marketingURL;
    }

    public java.lang.String getSupportURL() {
        return this._supportURL;
    }

    public void setSupportURL(java.lang.String supportURL) {
        this._supportURL = supportURL;
    }

    public SubUnits getSubUnits() {
        return this._subUnits;
    }

    public void setSubUnits(SubUnits subUnits) {
        this._subUnits = subUnits;
    }

    public java.lang.String getCatalogNumber() {
        return this._catalogNumber;
    }

    public void setCatalogNumber(java.lang.String catalogNumber) {
        this._catalogNumber = catalogNumber;
    }

    public java.lang.String getAlternativeCatalogNumbers() {
        return this._alternativeCatalogNumbers;
    }

    public void setAlternativeCatalogNumbers(java.lang.String alternativeCatalogNumbers) {
        this._alternativeCatalogNumbers = alternativeCatalogNumbers;
    }

    public java.lang.String getBarcode() {
        return this._barcode;
    }

    public void setBarcode(java.lang.String barcode) {
        this._barcode = barcode;
    }

    public FirmwareRevisions getFirmwareRevisions() {
        return this._firmwareRevisions;
    }

    public void setFirmwareRevisions(FirmwareRevisions firmwareRevisions) {
        this._firmwareRevisions = firmwareRevisions;
    }

    public int getInputCount() {
        return this._inputCount;
    }

    /**
     * Any value, zero or negative included, marks the count present.
     */
    public void setInputCount(int inputCount) {
        this._inputCount = inputCount;
        this._hasInputCount = true;
    }

    public boolean hasInputCount() {
        return this._hasInputCount;
    }

    /**
     * Clears only the flag: after setInputCount(8) and deleteInputCount(), hasInputCount() is
     * false but getInputCount() still returns 8.
     */
    public void deleteInputCount() {
        this._hasInputCount = false;
    }

    public int getOutputCount() {
        return this._outputCount;
    }

    public void setOutputCount(int outputCount) {
        this._outputCount = outputCount;
        this._hasOutputCount = true;
    }

    public boolean hasOutputCount() {
        return this._hasOutputCount;
    }

    public void deleteOutputCount() {
        this._hasOutputCount = false;
    }

    public int getGroupCount() {
        return this._groupCount;
    }

    public void setGroupCount(int groupCount) {
        this._groupCount = groupCount;
        this._hasGroupCount = true;
    }

    public boolean hasGroupCount() {
        return this._hasGroupCount;
    }

    public void deleteGroupCount() {
        this._hasGroupCount = false;
    }

    public int getImpedance() {
        return this._impedance;
    }

    public void setImpedance(int impedance) {
        this._impedance = impedance;
        this._hasImpedance = true;
    }

    public boolean hasImpedance() {
        return this._hasImpedance;
    }

    public void deleteImpedance() {
        this._hasImpedance = false;
    }

    /**
     * Returns false both when the value was set false and when it was never set; hasHasClock tells
     * the two apart.
     */
    public boolean getHasClock() {
        return this._hasClock;
    }

    public void setHasClock(boolean hasClock) {
        this._hasClock = hasClock;
        this._hasHasClock = true;
    }

    public boolean hasHasClock() {
        return this._hasHasClock;
    }

    /**
     * Leaves _hasClock as it was; only the presence flag drops.
     */
    public void deleteHasClock() {
        this._hasHasClock = false;
    }

    public boolean getHasBurden() {
        return this._hasBurden;
    }

    public void setHasBurden(boolean hasBurden) {
        this._hasBurden = hasBurden;
        this._hasHasBurden = true;
    }

    public boolean hasHasBurden() {
        return this._hasHasBurden;
    }

    public void deleteHasBurden() {
        this._hasHasBurden = false;
    }

    public int getCurrentDrawn() {
        return this._currentDrawn;
    }

    public void setCurrentDrawn(int currentDrawn) {
        this._currentDrawn = currentDrawn;
        this._hasCurrentDrawn = true;
    }

    public boolean hasCurrentDrawn() {
        return this._hasCurrentDrawn;
    }

    public void deleteCurrentDrawn() {
        this._hasCurrentDrawn = false;
    }

    public int getCurrentSupplied() {
        return this._currentSupplied;
    }

    public void setCurrentSupplied(int currentSupplied) {
        this._currentSupplied = currentSupplied;
        this._hasCurrentSupplied = true;
    }

    public boolean hasCurrentSupplied() {
        return this._hasCurrentSupplied;
    }

    public void deleteCurrentSupplied() {
        this._hasCurrentSupplied = false;
    }

    /**
     * As with the other flags, false from here means something only when hasIsAddressable() is
     * true.
     */
    public boolean getIsAddressable() {
        return this._isAddressable;
    }

    public void setIsAddressable(boolean isAddressable) {
        this._isAddressable = isAddressable;
        this._hasIsAddressable = true;
    }

    public boolean hasIsAddressable() {
        return this._hasIsAddressable;
    }

    public void deleteIsAddressable() {
        this._hasIsAddressable = false;
    }

    public boolean getHasJumpers() {
        return this._hasJumpers;
    }

    public void setHasJumpers(boolean hasJumpers) {
        this._hasJumpers = hasJumpers;
        this._hasHasJumpers = true;
    }

    public boolean hasHasJumpers() {
        return this._hasHasJumpers;
    }

    public void deleteHasJumpers() {
        this._hasHasJumpers = false;
    }

    public boolean getHasSerialNumber() {
        return this._hasSerialNumber;
    }

    /**
     * Setting false still marks the value present, so hasHasSerialNumber() becomes true.
     */
    public void setHasSerialNumber(boolean hasSerialNumber) {
        this._hasSerialNumber = hasSerialNumber;
        this._hasHasSerialNumber = true;
    }

    public boolean hasHasSerialNumber() {
        return this._hasHasSerialNumber;
    }

    public void deleteHasSerialNumber() {
        this._hasHasSerialNumber = false;
    }

    /**
     * Appends even a null or an instance already in the list; duplicates are kept.
     */
    public void addProperties(Properties vProperties) {
        this._propertiesList.addElement(vProperties);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to getPropertiesCount() minus
     * one.
     */
    public Properties getProperties(int index) {
        return (Properties) this._propertiesList.elementAt(index);
    }

    /**
     * A fresh array on each call; the Properties objects themselves are shared with the list.
     */
    public Properties[] getProperties() {
        Properties[] array = new Properties[this._propertiesList.size()];
        this._propertiesList.copyInto(array);
        return array;
    }

    public int getPropertiesCount() {
        return this._propertiesList.size();
    }

    public Enumeration enumerateProperties() {
        return this._propertiesList.elements();
    }

    /**
     * Empties only this list; every other field of the unit is left unchanged.
     */
    public void removeAllProperties() {
        this._propertiesList.removeAllElements();
    }
}

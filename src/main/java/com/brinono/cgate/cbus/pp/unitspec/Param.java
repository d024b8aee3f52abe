/*
 * Holds fifteen string fields, all null until set; every value, numeric or not, stays text, so
 * parsing, range checks and byte order are left to the code that reads it. ParamDescriptor finds
 * fourteen of these getters and setters by reflection, so renaming one breaks that descriptor when
 * it is constructed.
 */
package com.brinono.cgate.cbus.pp.unitspec;

/**
 * One parameter of a unit specification: where its value lies in the unit's memory and how it is read and
 * written. SourceSpec is the specification file it came from, set by the loader and not part of the XML.
 */
public class Param {

    private java.lang.String _name;
    private java.lang.String _type;
    /**
     * Text only; no radix or format is imposed here.
     */
    private java.lang.String _address;
    /**
     * ArraySize, BitSize, BitAddress and ArraySkip are strings too; nothing here checks that they
     * parse or agree with one another.
     */
    private java.lang.String _arraySize;
    private java.lang.String _bitSize;
    private java.lang.String _bitAddress;
    private java.lang.String _arraySkip;
    /**
     * Min and max are compared neither with each other nor with the default and current values.
     */
    private java.lang.String _minValue;
    private java.lang.String _maxValue;
    private java.lang.String _endian;
    /**
     * The one element that ParamDescriptor marks as required, with a minimum of one occurrence.
     */
    private java.lang.String _protection;
    private java.lang.String _programMethod;
    private java.lang.String _defaultValue;
    /**
     * Default and current value are kept apart; setting one never changes the other.
     */
    private java.lang.String _currentValue;
    /**
     * ParamDescriptor does not map this field, so a Param freshly unmarshalled through that
     * descriptor has it null.
     */
    private java.lang.String _sourceSpec;

    public Param() {
        super();
    }

    public java.lang.String getName() {
        return this._name;
    }

    /**
     * Each setter stores the reference as given; null is accepted and clears the value.
     */
    public void setName(java.lang.String name) {
        this._name = name;
    }

    public java.lang.String getType() {
        return this._type;
    }

    public void setType(java.lang.String type) {
        this._type = type;
    }

    public java.lang.String getAddress() {
        return this._address;
    }

    public void setAddress(java.lang.String address) {
        this._address = address;
    }

    public java.lang.String getArraySize() {
        return this._arraySize;
    }

    public void setArraySize(java.lang.String arraySize) {
        this._arraySize = arraySize;
    }

    public java.lang.String getBitSize() {
        return this._bitSize;
    }

    public void setBitSize(java.lang.String bitSize) {
        this._bitSize = bitSize;
    }

    public java.lang.String getBitAddress() {
        return this._bitAddress;
    }

    public void setBitAddress(java.lang.String bitAddress) {
        this._bitAddress = bitAddress;
    }

    public java.lang.String getArraySkip() {
        return this._arraySkip;
    }

    public void setArraySkip(java.lang.String arraySkip) {
        this._arraySkip = arraySkip;
    }

    public java.lang.String getMinValue() {
        return this._minValue;
    }

    public void setMinValue(java.lang.String minValue) {
        this._minValue = minValue;
    }

    public java.lang.String getMaxValue() {
        return this._maxValue;
    }

    public void setMaxValue(java.lang.String maxValue) {
        this._maxValue = maxValue;
    }

    public java.lang.String getEndian() {
        return this._endian;
    }

    public void setEndian(java.lang.String endian) {
        this._endian = endian;
    }

    public java.lang.String getProtection() {
        return this._protection;
    }

    public void setProtection(java.lang.String protection) {
        this._protection = protection;
    }

    public java.lang.String getProgramMethod() {
        return this._programMethod;
    }

    public void setProgramMethod(java.lang.String programMethod) {
        this._programMethod = programMethod;
    }

    public java.lang.String getDefaultValue() {
        return this._defaultValue;
    }

    public void setDefaultValue(java.lang.String defaultValue) {
        this._defaultValue = defaultValue;
    }

    public java.lang.String getCurrentValue() {
        return this._currentValue;
    }

    public void setCurrentValue(java.lang.String currentValue) {
        this._currentValue = currentValue;
    }

    public java.lang.String getSourceSpec() {
        return this._sourceSpec;
    }

    public void setSourceSpec(java.lang.String sourceSpec) {
        this._sourceSpec = sourceSpec;
    }
}

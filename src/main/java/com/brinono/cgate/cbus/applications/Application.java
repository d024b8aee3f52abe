/*
 * A plain bean for one catalog entry, with every field held as a String. ApplicationDescriptor
 * fills and reads it by reflection during XML binding. The address range bounds and the default
 * address stay as unparsed text.
 */
package com.brinono.cgate.cbus.applications;

/**
 * One entry of the application catalog file: the application's name and description, its
 * address range, its default address and the class that serves it.
 */
public class Application {

    /**
     * Each field name is an underscore plus the lower-camel element name. ApplicationDescriptor
     * builds the same names from its own list.
     */
    private java.lang.String _name;
    private java.lang.String _description;
    private java.lang.String _addressRangeStart;
    private java.lang.String _addressRangeEnd;
    private java.lang.String _defaultAddress;
    private java.lang.String _cGateClass;

    /**
     * The no-argument constructor lets ApplicationsDescriptor's newInstance create an empty entry
     * before its fields are set.
     */
    public Application() {
        super();
    }

    public java.lang.String getName() {
        return this._name;
    }

    public void setName(java.lang.String name) {
        this._name = name;
    }

    public java.lang.String getDescription() {
        return this._description;
    }

    public void setDescription(java.lang.String description) {
        this._description = description;
    }

    public java.lang.String getAddressRangeStart() {
        return this._addressRangeStart;
    }

    public void setAddressRangeStart(java.lang.String addressRangeStart) {
        this._addressRangeStart = addressRangeStart;
    }

    public java.lang.String getAddressRangeEnd() {
        return this._addressRangeEnd;
    }

    public void setAddressRangeEnd(java.lang.String addressRangeEnd) {
        this._addressRangeEnd = addressRangeEnd;
    }

    public java.lang.String getDefaultAddress() {
        return this._defaultAddress;
    }

    public void setDefaultAddress(java.lang.String defaultAddress) {
        this._defaultAddress = defaultAddress;
    }

    /**
     * These accessor names must stay get or set plus the exact element name. ApplicationDescriptor
     * looks them up by reflection and fails in its constructor if one is missing.
     */
    public java.lang.String getCGateClass() {
        return this._cGateClass;
    }

    public void setCGateClass(java.lang.String cGateClass) {
        this._cGateClass = cGateClass;
    }
}

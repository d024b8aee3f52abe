/*
 * Supplies the fields shared by the addressed model classes: tag name, address and description as
 * text, plus one Display and one Location reference, all on top of an inherited OID.
 */
package com.brinono.cgate.tag.model;

/**
 * Base of the addressed model objects: tag name, local address, description, display and location.
 */
public class TaggedCBusEntityType extends OIDType {

    private String _tagName;
    /**
     * The address is held as text exactly as set; no parsing or range check happens here.
     */
    private String _address;
    private String _description;
    /**
     * Display and Location are held by reference as passed to the setters, so later changes to
     * those objects are seen here.
     */
    private Display _display;
    private Location _location;

    public String getTagName() {
        return this._tagName;
    }

    public void setTagName(String vTagName) {
        this._tagName = vTagName;
    }

    public String getAddress() {
        return this._address;
    }

    public void setAddress(String vAddress) {
        this._address = vAddress;
    }

    public String getDescription() {
        return this._description;
    }

    public void setDescription(String vDescription) {
        this._description = vDescription;
    }

    public Display getDisplay() {
        return this._display;
    }

    public void setDisplay(Display vDisplay) {
        this._display = vDisplay;
    }

    public Location getLocation() {
        return this._location;
    }

    public void setLocation(Location vLocation) {
        this._location = vLocation;
    }
}

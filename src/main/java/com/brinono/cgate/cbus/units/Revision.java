/*
 * Holds five strings, all null until set; nothing here checks that they are present or consistent
 * with one another.
 */
package com.brinono.cgate.cbus.units;

/**
 * One firmware revision range of a unit type: the device class that stands for it and its unit specification file.
 */
public class Revision {

    private java.lang.String _unitType;
    /**
     * The bounds are text, so how a firmware version is compared with them is up to the caller; no
     * ordering between min and max is enforced.
     */
    private java.lang.String _minVersion;
    private java.lang.String _maxVersion;
    /**
     * Stored as a string; this class neither loads nor checks the named class.
     */
    private java.lang.String _className;
    /**
     * Only the name is kept; the specification file is not opened here.
     */
    private java.lang.String _unitSpecName;

    public Revision() {
        super();
    }

    public java.lang.String getUnitType() {
        return this._unitType;
    }

    public void setUnitType(java.lang.String unitType) {
        this._unitType = unitType;
    }

    public java.lang.String getMinVersion() {
        return this._minVersion;
    }

    public void setMinVersion(java.lang.String minVersion) {
        this._minVersion = minVersion;
    }

    public java.lang.String getMaxVersion() {
        return this._maxVersion;
    }

    public void setMaxVersion(java.lang.String maxVersion) {
        this._maxVersion = maxVersion;
    }

    public java.lang.String getClassName() {
        return this._className;
    }

    public void setClassName(java.lang.String className) {
        this._className = className;
    }

    public java.lang.String getUnitSpecName() {
        return this._unitSpecName;
    }

    public void setUnitSpecName(java.lang.String unitSpecName) {
        this._unitSpecName = unitSpecName;
    }
}

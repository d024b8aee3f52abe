/*
 * Holds one patch target's strings and its Patches container, every field null until set; nothing
 * ties the minimum, maximum and current versions together, so any reader must compare them itself.
 */
package com.brinono.cgate.cbus.pp.patchinfo;

/**
 * One patched unit type and firmware range, its current patch version and its patches.
 */
public class PatchTargetType {

    private java.lang.String _unitType;
    /**
     * The version bounds are strings, so any range test against a unit's firmware happens in
     * callers, not here.
     */
    private java.lang.String _minVersion;
    private java.lang.String _maxVersion;
    /**
     * Not checked against the versions of the entries held in _patches.
     */
    private java.lang.String _currentPatchVersion;
    private java.lang.String _catalogNumber;
    /**
     * Null until setPatches runs; callers must test it before calling getPatchCount on it.
     */
    private Patches _patches;

    public PatchTargetType() {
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

    public java.lang.String getCurrentPatchVersion() {
        return this._currentPatchVersion;
    }

    public void setCurrentPatchVersion(java.lang.String currentPatchVersion) {
        this._currentPatchVersion = currentPatchVersion;
    }

    public java.lang.String getCatalogNumber() {
        return this._catalogNumber;
    }

    public void setCatalogNumber(java.lang.String catalogNumber) {
        this._catalogNumber = catalogNumber;
    }

    public Patches getPatches() {
        return this._patches;
    }

    public void setPatches(Patches patches) {
        this._patches = patches;
    }
}

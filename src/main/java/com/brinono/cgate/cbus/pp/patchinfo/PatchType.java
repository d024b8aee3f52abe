/*
 * Holds one patch's strings plus an optional boolean whose presence is tracked apart from its
 * value.
 */
package com.brinono.cgate.cbus.pp.patchinfo;

/**
 * One patch: its version, description and file in the patch set, and the project it is special to.
 */
public class PatchType {

    private java.lang.String _patchVersion;
    private java.lang.String _patchDescription;
    private java.lang.String _patchFileName;
    private java.lang.String _projectName;
    /**
     * Defaults to false; hasPatchSpecial tells an explicit false from a value that was never set.
     */
    private boolean _patchSpecial;
    private boolean _hasPatchSpecial;

    public PatchType() {
        super();
    }

    public java.lang.String getPatchVersion() {
        return this._patchVersion;
    }

    public void setPatchVersion(java.lang.String patchVersion) {
        this._patchVersion = patchVersion;
    }

    public java.lang.String getPatchDescription() {
        return this._patchDescription;
    }

    public void setPatchDescription(java.lang.String patchDescription) {
        this._patchDescription = patchDescription;
    }

    public java.lang.String getPatchFileName() {
        return this._patchFileName;
    }

    public void setPatchFileName(java.lang.String patchFileName) {
        this._patchFileName = patchFileName;
    }

    public java.lang.String getProjectName() {
        return this._projectName;
    }

    public void setProjectName(java.lang.String projectName) {
        this._projectName = projectName;
    }

    public boolean getPatchSpecial() {
        return this._patchSpecial;
    }

    /**
     * Any value, false included, marks the flag present.
     */
    public void setPatchSpecial(boolean patchSpecial) {
        this._patchSpecial = patchSpecial;
        this._hasPatchSpecial = true;
    }

    public boolean hasPatchSpecial() {
        return this._hasPatchSpecial;
    }

    /**
     * Clears only the presence flag: after setPatchSpecial(true) and then deletePatchSpecial(),
     * hasPatchSpecial() is false but getPatchSpecial() still returns true.
     */
    public void deletePatchSpecial() {
        this._hasPatchSpecial = false;
    }
}

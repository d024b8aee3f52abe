/*
 * Holds the patch-info version string and one PatchTargets container, both null until set; each
 * getter returns the same reference its setter received, so later changes to that object show
 * through here.
 */
package com.brinono.cgate.cbus.pp.patchinfo;

/**
 * The patch set's index: its version and the units it patches.
 */
public class PatchInfoType {

    /**
     * Kept as text; nothing here parses it or orders it against other versions.
     */
    private java.lang.String _patchInfoVersion;
    private PatchTargets _patchTargets;

    public PatchInfoType() {
        super();
    }

    public java.lang.String getPatchInfoVersion() {
        return this._patchInfoVersion;
    }

    public void setPatchInfoVersion(java.lang.String patchInfoVersion) {
        this._patchInfoVersion = patchInfoVersion;
    }

    public PatchTargets getPatchTargets() {
        return this._patchTargets;
    }

    public void setPatchTargets(PatchTargets patchTargets) {
        this._patchTargets = patchTargets;
    }
}

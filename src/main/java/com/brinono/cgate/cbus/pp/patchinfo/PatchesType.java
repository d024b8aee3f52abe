/*
 * Ordered Vector of Patch entries, returned in insertion order; only addPatch inserts, so the
 * casts on read hold.
 */
package com.brinono.cgate.cbus.pp.patchinfo;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The patches of one target.
 */
public class PatchesType {

    private Vector _patchList = new Vector();

    public PatchesType() {
        super();
    }

    public void addPatch(Patch vPatch) {
        this._patchList.addElement(vPatch);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to getPatchCount() minus one.
     */
    public Patch getPatch(int index) {
        return (Patch) this._patchList.elementAt(index);
    }

    /**
     * A fresh array on each call; the Patch objects inside are shared with the list.
     */
    public Patch[] getPatch() {
        Patch[] array = new Patch[this._patchList.size()];
        this._patchList.copyInto(array);
        return array;
    }

    public int getPatchCount() {
        return this._patchList.size();
    }

    public Enumeration enumeratePatch() {
        return this._patchList.elements();
    }

    public void removeAllPatch() {
        this._patchList.removeAllElements();
    }
}

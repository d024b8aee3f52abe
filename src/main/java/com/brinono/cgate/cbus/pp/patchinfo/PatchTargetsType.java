/*
 * Ordered list of PatchTarget entries in a Vector, returned in the order they were added.
 */
package com.brinono.cgate.cbus.pp.patchinfo;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The unit types a patch set patches.
 */
public class PatchTargetsType {

    /**
     * Only addPatchTarget inserts, so every element is a PatchTarget or null and the casts below
     * hold.
     */
    private Vector _patchTargetList = new Vector();

    public PatchTargetsType() {
        super();
    }

    public void addPatchTarget(PatchTarget vPatchTarget) {
        this._patchTargetList.addElement(vPatchTarget);
    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
     * getPatchTargetCount() minus one.
     */
    public PatchTarget getPatchTarget(int index) {
        return (PatchTarget) this._patchTargetList.elementAt(index);
    }

    /**
     * A new array on each call; reordering it leaves the list alone, but the PatchTarget objects
     * are shared.
     */
    public PatchTarget[] getPatchTarget() {
        PatchTarget[] array = new PatchTarget[this._patchTargetList.size()];
        this._patchTargetList.copyInto(array);
        return array;
    }

    public int getPatchTargetCount() {
        return this._patchTargetList.size();
    }

    /**
     * Backed by the live Vector, not a copy.
     */
    public Enumeration enumeratePatchTarget() {
        return this._patchTargetList.elements();
    }

    public void removeAllPatchTarget() {
        this._patchTargetList.removeAllElements();
    }
}

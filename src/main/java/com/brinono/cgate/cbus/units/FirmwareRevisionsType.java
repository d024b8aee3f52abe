/*
 * Ordered Vector of Revision entries in insertion order; only addRevision inserts, so each element
 * is a Revision or null.
 */
package com.brinono.cgate.cbus.units;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The firmware revisions of one catalog unit.
 */
public class FirmwareRevisionsType {

    private Vector _revisionList = new Vector();

    public FirmwareRevisionsType() {
        super();
    }

    public void addRevision(Revision vRevision) {
        this._revisionList.addElement(vRevision);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to getRevisionCount() minus
     * one.
     */
    public Revision getRevision(int index) {
        return (Revision) this._revisionList.elementAt(index);
    }

    /**
     * Copies into a new array on each call; the Revision objects stay shared with the list.
     */
    public Revision[] getRevision() {
        Revision[] array = new Revision[this._revisionList.size()];
        this._revisionList.copyInto(array);
        return array;
    }

    public int getRevisionCount() {
        return this._revisionList.size();
    }

    public Enumeration enumerateRevision() {
        return this._revisionList.elements();
    }

    public void removeAllRevision() {
        this._revisionList.removeAllElements();
    }
}

/*
 * Adds no members; both inherited fields stay null until their setters run.
 */
package com.brinono.cgate.cbus.pp.patchinfo;

/**
 * The PatchInfo element, root of patchinfo.xml.
 */
public class PatchInfo extends PatchInfoType {

    public PatchInfo() {
        super();
    }
}

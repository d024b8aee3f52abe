/*
 * Adds nothing to PatchTargetsType; PatchInfoType holds this concrete type.
 */
package com.brinono.cgate.cbus.pp.patchinfo;

/**
 * The PatchTargets element.
 */
public class PatchTargets extends PatchTargetsType {

    public PatchTargets() {
        super();
    }
}

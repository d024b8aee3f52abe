/*
 * Adds nothing to PatchTargetType; PatchTargetsType stores and returns this concrete type.
 */
package com.brinono.cgate.cbus.pp.patchinfo;

/**
 * The PatchTarget element.
 */
public class PatchTarget extends PatchTargetType {

    public PatchTarget() {
        super();
    }
}

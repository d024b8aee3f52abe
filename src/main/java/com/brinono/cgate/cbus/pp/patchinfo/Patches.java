/*
 * Adds nothing to PatchesType; PatchTargetType holds this concrete type.
 */
package com.brinono.cgate.cbus.pp.patchinfo;

/**
 * The Patches element.
 */
public class Patches extends PatchesType {

    public Patches() {
        super();
    }
}

/*
 * Adds nothing to PatchType; PatchesType stores and returns this concrete type.
 */
package com.brinono.cgate.cbus.pp.patchinfo;

/**
 * The Patch element.
 */
public class Patch extends PatchType {

    public Patch() {
        super();
    }
}

/*
 * Adds nothing to FirmwareRevisionsType; UnitType holds this concrete type.
 */
package com.brinono.cgate.cbus.units;

/**
 * The FirmwareRevisions element.
 */
public class FirmwareRevisions extends FirmwareRevisionsType {

    public FirmwareRevisions() {
        super();
    }
}

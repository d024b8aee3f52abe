/*
 * Adds nothing to UnitType; SubUnits stores and returns this concrete type.
 */
package com.brinono.cgate.cbus.units;

/**
 * The Unit element.
 */
public class Unit extends UnitType {

    public Unit() {
        super();
    }
}

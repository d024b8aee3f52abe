/*
 * Adds no members; all catalog data lives in the fields of CBusUnitsType.
 */
package com.brinono.cgate.cbus.units;

/**
 * The CBusUnits element, root of the unit catalog file.
 */
public class CBusUnits extends CBusUnitsType {

    public CBusUnits() {
        super();
    }
}

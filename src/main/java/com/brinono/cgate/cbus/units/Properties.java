/*
 * Holds no fields, so the list of these in UnitType records only a count.
 */
package com.brinono.cgate.cbus.units;

/**
 * The Properties element of a catalog unit. No caller reads its content.
 */
public class Properties {

    public Properties() {
        super();
    }
}

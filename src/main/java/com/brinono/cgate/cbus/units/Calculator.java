/*
 * Adds no members; CBusUnitsType holds this concrete type.
 */
package com.brinono.cgate.cbus.units;

/**
 * The Calculator element.
 */
public class Calculator extends CalculatorType {

    public Calculator() {
        super();
    }
}

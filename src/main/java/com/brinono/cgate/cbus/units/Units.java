/*
 * Root element class; all state and list methods are inherited from UnitsType.
 */
package com.brinono.cgate.cbus.units;

/**
 * The Units element.
 */
public class Units extends UnitsType {

    public Units() {
        super();
    }
}

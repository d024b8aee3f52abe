/*
 * Ordered Vector of Param entries in insertion order; ParametersDescriptor's handler appends
 * through addParam and reads back through the array getter.
 */
package com.brinono.cgate.cbus.pp.unitspec;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The Parameters element: the parameters of a unit specification, in file order.
 */
public class Parameters {

    private Vector _paramList = new Vector();

    public Parameters() {
        super();
    }

    public void addParam(Param vParam) {
        this._paramList.addElement(vParam);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to getParamCount() minus one.
     */
    public Param getParam(int index) {
        return (Param) this._paramList.elementAt(index);
    }

    /**
     * A new array on each call, so callers may sort or trim it without touching the list.
     */
    public Param[] getParam() {
        Param[] array = new Param[this._paramList.size()];
        this._paramList.copyInto(array);
        return array;
    }

    public int getParamCount() {
        return this._paramList.size();
    }

    public Enumeration enumerateParam() {
        return this._paramList.elements();
    }

    public void removeAllParam() {
        this._paramList.removeAllElements();
    }
}

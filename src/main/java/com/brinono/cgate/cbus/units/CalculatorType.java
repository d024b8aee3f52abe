/*
 * Three optional int limits, each paired with a presence flag because an int cannot be null.
 */
package com.brinono.cgate.cbus.units;

/**
 * The network calculator's limits: maximum supply current and the impedance range.
 */
public class CalculatorType {

    /**
     * Zero until set; hasMaxSupplyCurrent tells a real zero from a value that was never set.
     */
    private int _maxSupplyCurrent;
    private boolean _hasMaxSupplyCurrent;
    /**
     * Min and max impedance are stored as given; nothing checks that the minimum is not above the
     * maximum.
     */
    private int _minImpedance;
    private boolean _hasMinImpedance;
    private int _maxImpedance;
    private boolean _hasMaxImpedance;

    public CalculatorType() {
        super();
    }

    public int getMaxSupplyCurrent() {
        return this._maxSupplyCurrent;
    }

    /**
     * Any value, zero included, marks the limit present.
     */
    public void setMaxSupplyCurrent(int maxSupplyCurrent) {
        this._maxSupplyCurrent = maxSupplyCurrent;
        this._hasMaxSupplyCurrent = true;
    }

    public boolean hasMaxSupplyCurrent() {
        return this._hasMaxSupplyCurrent;
    }

    public void deleteMaxSupplyCurrent() {
        this._hasMaxSupplyCurrent = false;
    }

    public int getMinImpedance() {
        return this._minImpedance;
    }

    public void setMinImpedance(int minImpedance) {
        this._minImpedance = minImpedance;
        this._hasMinImpedance = true;
    }

    public boolean hasMinImpedance() {
        return this._hasMinImpedance;
    }

    public void deleteMinImpedance() {
        this._hasMinImpedance = false;
    }

    public int getMaxImpedance() {
        return this._maxImpedance;
    }

    public void setMaxImpedance(int maxImpedance) {
        this._maxImpedance = maxImpedance;
        this._hasMaxImpedance = true;
    }

    public boolean hasMaxImpedance() {
        return this._hasMaxImpedance;
    }

    /**
     * Clears only the flag: after setMaxImpedance(100) and deleteMaxImpedance(), hasMaxImpedance()
     * is false while getMaxImpedance() still returns 100.
     */
    public void deleteMaxImpedance() {
        this._hasMaxImpedance = false;
    }
}

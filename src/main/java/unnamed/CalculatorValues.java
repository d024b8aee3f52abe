/*
 * Mutable holder for two impedance bounds and a supply current limit, all set by the constructor
 * and open to later change through the fields.
 */
package unnamed;

/**
 * The limits a network is checked against: its impedance range and the most current its supplies
 * may give.
 */
public final class CalculatorValues {
    public int minImpedance;
    public int maxImpedance;
    public int maxSupplyCurrent;

    public CalculatorValues(int minImpedance, int maxImpedance, int maxSupplyCurrent) {
        this.minImpedance = minImpedance;
        this.maxImpedance = maxImpedance;
        this.maxSupplyCurrent = maxSupplyCurrent;
    }
}

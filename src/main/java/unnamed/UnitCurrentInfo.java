/*
 * Plain holder of three integer figures for one catalog unit. They are set at construction and
 * left public for direct change.
 */
package unnamed;

/**
 * The current one catalog unit draws from and supplies to the network, and its impedance.
 */
public final class UnitCurrentInfo {
    public int currentDrawn;
    public int currentSupplied;
    public int impedance;

    public UnitCurrentInfo(int currentDrawn, int currentSupplied, int impedance) {
        this.currentDrawn = currentDrawn;
        this.currentSupplied = currentSupplied;
        this.impedance = impedance;
    }
}

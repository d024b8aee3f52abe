/*
 * An IO unit with up to 16 output terminals, created in the constructor from the count it is
 * given. Each status change recomputes one terminal's power from its level and load. The terminal
 * array and count are public and are not changed after construction.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 * The older output unit: an IO unit with up to 16 output terminals. Each terminal tells the unit
 * when its level changes, and the unit works out the terminal's power from it.
 */
public class CBusOutputUnit extends CBusIOUnit {
    public CBusTerminal[] outputTerminals = new CBusTerminal[16];
    public int terminalCount;

    public CBusOutputUnit(CBusNetwork net, int addr, String type, String name, int ch, int partOfNet, int admGroup) {
        super(net, addr, type, name, ch, partOfNet, admGroup);
        // The partOfNet argument sets the terminal count here.
        setTerminalCount(partOfNet);
    }

    public CBusOutputUnit(int a, CBusNetwork net, int p) {
        super(a, net);
        setTerminalCount(p);
    }

    private void setTerminalCount(int n) {
        // The count is clamped to 0..16. For example, 20 gives 16 terminals and -1 gives none.
        // Slots past the count stay null.
        terminalCount = Math.max(0, Math.min(n, outputTerminals.length));
        for (int i = 0; i < terminalCount; i++)
            outputTerminals[i] = new CBusTerminal(this, i);
    }

    /**
     * @return the terminal (0-based), or null if there is none
     */
    public final CBusTerminal getTerminal(int number) {
        // This guard means the null slots past terminalCount are never returned as terminals.
        if (number < 0 || number >= terminalCount)
            return null;
        return outputTerminals[number];
    }

    @Override
    public void setStatus(int idx) {
        // Indexes outside the created terminals are ignored, so they never reach a null slot.
        if (idx >= 0 && idx < terminalCount)
            computeOutputLevel(idx);
    }

    /**
     * Sets terminal idx's power from its level and load: full load when on.
     */
    public void computeOutputLevel(int idx) {
        // Power is on or off only. Any level above 0 draws the full load, so level 1 with load 100
        // gives power 100, and level 0 gives 0.
        outputTerminals[idx].power = outputTerminals[idx].level > 0 ? outputTerminals[idx].load : 0;
    }

    /**
     * @return the level to drive for level in with the given minimum; this unit has none
     */
    public int applyMinimum(int in, int min) {
        // The level is returned unchanged; min is ignored.
        return in;
    }
}

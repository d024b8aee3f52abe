/*
 * DIN relay unit: its level rule and output power treat each terminal as fully off or fully on.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

public class CBusDinProRelayUnit extends CBusDinProOutputUnit {

    public CBusDinProRelayUnit(CBusNetwork net, int addr, String type, String name, int ch, int partOfNet, int admGroup) {
        super(net, addr, type, name, ch, partOfNet, admGroup);
    }

    public CBusDinProRelayUnit(int a, CBusNetwork net, int p, String n) {
        super(a, net, p, n);
    }
    
    @Override
    public final int getTimeout(int level, int t, int ramp, int maxLevel) {
        int result = t;

        if (connect() || (summaryFlags & 4) == 0) {
            // relay output is either fully off or fully on
            if (result < ramp)
                return 0;
            if (result > 0)
                return 255;
        } else {
            // keep the current level
            return level;
        }

        return 0;
    }

    @Override
    public final void computeOutputLevel(int idx) {
        // Draws the full load once level reaches the terminal's minimum (ramp), and nothing below
        // it.
        terminals[idx].power = terminals[idx].level >= terminals[idx].ramp ? terminals[idx].load : 0;
    }

}

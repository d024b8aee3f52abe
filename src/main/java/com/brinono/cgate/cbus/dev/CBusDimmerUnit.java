/*
 * Dimmer output unit: terminal power scales with the dimming level, and non-zero levels are raised
 * to a minimum.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

public class CBusDimmerUnit extends CBusOutputUnit {

    public CBusDimmerUnit(CBusNetwork net, int addr, String type, String name, int ch, int partOfNet, int admGroup) {
        super(net, addr, type, name, ch, partOfNet, admGroup);
    }

    public CBusDimmerUnit(int a, CBusNetwork net, int p) {
        super(a, net, p);
    }

    @Override
    public final void computeOutputLevel(int idx) {
        // Power is load scaled by level out of 255 with integer division. For example, load 400 at
        // level 128 gives 51200 / 255 = 200.
        outputTerminals[idx].power = (outputTerminals[idx].load * outputTerminals[idx].level) / 255L;
    }

    /**
     * A zero input stays zero, so off is never raised to the minimum. For example, in 10 with min
     * 30 gives 30.
     */
    @Override
    public final int applyMinimum(int in, int min) {
        int out = in;
        if (in > 0 && out < min) {
            out = min;
        }
        return out;
    }

}

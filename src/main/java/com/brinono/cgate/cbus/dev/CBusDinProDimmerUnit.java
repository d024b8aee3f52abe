/*
 * DIN dimmer unit that keeps per-terminal dimmer levels read from the device. It replaces the base
 * level rule with one that clamps non-zero values into ramp..maxLevel.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

public class CBusDinProDimmerUnit extends CBusDinProOutputUnit {

    /**
     * Each of the 16 entries defaults to 255 until readDimmerLevels succeeds.
     */
    public int terminalLevels[] = new int[16];

    public CBusDinProDimmerUnit(CBusNetwork net, int addr, String type, String name, int ch, int partOfNet, int admGroup) {
        super(net, addr, type, name, ch, partOfNet, admGroup);
        for (int i=0; i<16; i++)
            terminalLevels[i] = 255;
    }

    public CBusDinProDimmerUnit(int a, CBusNetwork net, int p, String n) {
        super(a, net, p, n);
        for (int i=0; i<16; i++)
            terminalLevels[i] = 255;
    }
    /**
     * Attribute 0x0E must return exactly terminalCount values; otherwise nothing is copied and
     * verifyConfig reports failure.
     */
    @Override
    public final boolean readDimmerLevels(){
        int levels[] = readDeviceInfo(0x0E);
        if (levels == null)
            return false;
        if (levels.length != terminalCount)
            return false;
        for (int i=0; i<terminalCount; i++)
            terminalLevels[i] = levels[i];
	return true;
    }


    @Override
    public int getTimeout(int level, int t, int ramp, int maxLevel) {
        int result = t;

        // connect() returns false in CBusDinProOutputUnit, so the local-toggle bit alone picks the
        // branch. For example, with ramp 20 and maxLevel 200, 10 becomes 20, 230 becomes 200 and 0
        // stays 0.
        if (connect() || (summaryFlags & 4) == 0) {
            // clamp a non-zero value into the range ramp..maxLevel
            if (result > 0 && result < ramp)
                result = ramp;
            if (result > maxLevel)
                result = maxLevel;
        } else {
            // keep the current level
            result = level;
        }

        return result;
    }


}

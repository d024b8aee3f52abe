/*
 * One output terminal of a DIN unit. It derives its load level from group slot levels on the
 * parent unit, picked by its flag bits. It also holds the last current reading pushed in by the
 * unit.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusUnit;

import unnamed.IntegerParameter;
import unnamed.NamedItem;
import unnamed.ParameterMethod;

public class CBusDinProTerminal extends CBusTerminal {

    public int pendingLevel;
    public int flags = 0;
    public int loadLevel = 0;
    public int maxLevel = 255;
    public int currentReading = 0;
    public boolean currentKnown = false;

    public CBusDinProTerminal(CBusUnit parent, int idx) {
        // currentIndicator is declared further down, but field initialisers run before this body,
        // so it is already built here. configure gets the 1-based terminal number.
        parameters.addParameter(currentIndicator);
        this.unit = parent;
        this.unitIndex = idx;
        settings.configure(idx + 1, parent, true);
        // All 16 group entries start at 255.
        for (int i=0; i<16; i++)
            groups[i] = 255;
    }

    /**
     * Recomputes first, so a value stored through setLevel is replaced by the group-derived level.
     */
    @Override
    public final int getLevel() {
        recalculateLevel();
        return loadLevel;
    }

    @Override
    public final void setLevel(int l) {
        loadLevel = l;
        apply();
    }

    @Override
    public final void apply() {
    }

    @Override
    public final synchronized void recalculateLevel() {
        // combine the terminal's own group with up to four extra groups selected by the low flag bits
        int end, level = unit.getSlot(unitIndex).getLevel();
        // Bits 0–3 of flags select extra slots 12 to 15, and bit 0x80 chooses the highest selected
        // level instead of the lowest. For example, with own slot 100, flags 0x83, slot 12 at 50
        // and slot 13 at 180, the result is 180.
        int bits = flags & 0xf;
        logicGreater = (flags & 0x80) != 0;
        for (int j=0; j<4; j++) {
            if ((bits & 1) != 0) {
                int test = unit.getSlot(12 + j).getLevel();
                end = test;
                if (logicGreater) {
                    if (end > level)
                        level = end;
                } else {
                    if (end < level)
                        level = end;
                }
            }
            bits >>>= 1;
        }

        // The unit's getTimeout applies its clamping rule. The current loadLevel is passed so it
        // can be kept when local toggle is active.
        loadLevel = unit.getTimeout(loadLevel, level, ramp, maxLevel);

        apply();
    }

    @Override
    public final void notifyLevel(int l) {
        currentReading = l;
        currentKnown = true;
    }

    /**
     * Reports -1 until the unit supplies a reading through notifyLevel.
     */
    public IntegerParameter currentIndicator = new IntegerParameter("Current", "Current flowing in this terminal",
                                2,8,
                                new ParameterMethod() {
                                @Override
                                public final void start()
                                {
                                    currentIndicator.value = getChannel();
                                }
                            },
                            0,-1,Integer.MAX_VALUE);
    @Override
    public final int getChannel() {
        if (currentKnown)
            return currentReading;
        return -1;
    }

    /**
     * The return value lets the unit call recordChange only on a real change.
     */
    public final boolean setFlags(int i){
        if (flags != i) {
            flags = i;
            return true;
        }
        return false;
    }

    @Override
    public final String getGroupList() {
        NamedItem ni;
        String result = "";

        // Lists the default area's slot once, plus once more for each set bit among flags 0–3. For
        // example, flags 0x05 with slot 3 gives "3,3,3". A null area adds nothing, so the result
        // can be empty.
        ni = CBusUnit.getDefaultArea();
        if (ni != null)
            result += Integer.toString(ni.slot) + ",";

        int bits = flags & 0xf;
        for (int i=0; i<4; i++) {
            if ((bits & 1) != 0) {
                ni = CBusUnit.getDefaultArea();
                if (ni != null)
                    result += Integer.toString(ni.slot) + ",";
            }
            bits >>>= 1;
        }
        // Removes the trailing comma left by the last appended entry.
        if (result.length() > 1)
            result = result.substring(0, result.length() - 1);
        return result;
    }

}

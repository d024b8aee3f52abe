/*
 * Reads one 96-value memory block from a DALI gateway unit and exposes it as six text parameters
 * of 16 values each. finishSync runs the base sync and then connect, which caches the block in
 * levels. Each parameter's start callback formats its own 16-value slice through describeLevels
 * and formatLevels. Until a read succeeds, every parameter shows sixteen -1 values.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.ExposedMethodsHost;
import unnamed.ParameterMethod;
import unnamed.StringParameter;

public class CBusDaliGateway extends CBusOEMUnit implements ExposedMethodsHost {

    /**
     * Null until connect succeeds, and replaced as a whole on each successful read, so
     * formatLevels sees either no data or one complete block.
     */
    public int levels[] = null;

    /**
     * The six indicators read offsets 0x00 to 0x50 from this base; 96 values cover six 16-value
     * slices, 6 × 16 = 96.
     */
    public static int baseAddress = 0x2100;
    public static int blockSize2  = 96;

    /**
     * Initialised before the constructor body runs, so the constructor can register it first. It
     * uses the literal 0x2100, which matches baseAddress only while baseAddress keeps that value.
     */
    public StringParameter unitPresentIndicator = new StringParameter("UnitPresent", "DALI Unit Present indicator", 2, 8,
             new ParameterMethod() {
                @Override
                public final void start() {
                    unitPresentIndicator.value = describeLevels(CBusDaliGateway.this, 0x2100);
                }
            }, "");

    public StringParameter unitStatusIndicator;
    public StringParameter lampStatusIndicator;
    public StringParameter lampPowerIndicator;
    public StringParameter powerFailureIndicator;
    public StringParameter errorAcknowledgedIndicator;


    /**
     * Registers the six indicators in slice order; the last five are built here because their
     * callbacks refer to the fields they assign.
     */
    public CBusDaliGateway(CBusNetwork net, int addr, String type, String name, int ch, int partOfNet, int admGroup) {
        super(net, addr, type, name, ch, partOfNet, admGroup);

        parameters.addParameter(unitPresentIndicator);
        unitStatusIndicator = new StringParameter("UnitStatus", "DALI Unit Status Indicator", 2, 8,
             new ParameterMethod() {
                @Override
                public final void start() {
                    unitStatusIndicator.value = describeLevels(CBusDaliGateway.this, 0x2100 + 0x10);
                }
            }, "");
        parameters.addParameter(unitStatusIndicator);
        lampStatusIndicator = new StringParameter("LampStatus", "DALI Lamp Status indicator", 2, 8,
             new ParameterMethod() {
                @Override
                public final void start() {
                    lampStatusIndicator.value = describeLevels(CBusDaliGateway.this, 0x2100 + 0x20);
                }
            }, "");
        parameters.addParameter(lampStatusIndicator);
        lampPowerIndicator = new StringParameter("LampPower", "DALI Lamp Power indicator", 2, 8,
             new ParameterMethod() {
                @Override
                public final void start() {
                    lampPowerIndicator.value = describeLevels(CBusDaliGateway.this, 0x2100 + 0x30);
                }
            }, "");
        parameters.addParameter(lampPowerIndicator);
        powerFailureIndicator = new StringParameter("PowerFailure", "DALI Power Failure indicator", 2, 8,
             new ParameterMethod() {
                @Override
                public final void start() {
                    powerFailureIndicator.value = describeLevels(CBusDaliGateway.this, 0x2100 + 0x40);
                }
            }, "");
        parameters.addParameter(powerFailureIndicator);
        errorAcknowledgedIndicator = new StringParameter("ErrorAcknowledged", "DALI ErrorAcknowledged indicator", 2, 8,
             new ParameterMethod() {
                @Override
                public final void start() {
                    errorAcknowledgedIndicator.value = describeLevels(CBusDaliGateway.this, 0x2100 + 0x50);
                }
            }, "");
        parameters.addParameter(errorAcknowledgedIndicator);
    }


    /**
     * Both steps always run because &= does not short-circuit, so a failed base sync still
     * refreshes levels; the result is true only if both succeed.
     */
    @Override
    public final boolean finishSync() {
        boolean done = super.finishSync();

        done &= connect();

        return done;
    }

    /**
     * Reads two values at 0x0A and joins them with a dot, for example {2, 5} gives "2.5".
     */
    @Override
    public final boolean loadFirmwareVersion() {
        int version[] = readMemory(0x0A, 2);
        if (version == null)
            return false;

        firmwareVersion = Integer.toString(version[0]) + '.' + Integer.toString(version[1]);
        return true;
    }

    /**
     * On a failed read it returns false and leaves any earlier block in place.
     */
    private boolean connect() {
        int v[] = readMemory(baseAddress, blockSize2);
        if (v == null)
            return false;
        levels = v;
        return true;
    }

    // Formats the 16 values starting at the given address as a comma separated list
    private String formatLevels(int localAddr) {
        // For example, 0x2130 gives index 48, so values 48 to 63 are formatted.
        int idx = localAddr - baseAddress;
        String rc = null;
        // 80 is the highest accepted start, because 80 + 15 = 95 is the last index of a 96-value
        // block.
        if (levels == null || idx < 0 || idx > 80)
            return "-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1";

        // Builds the text by appending, with no separator before the first value.
        for (int i=0; i<16; i++)
            rc = ((rc == null) ? Integer.toString(levels[idx + i])
                               : (rc + ", " + Integer.toString(levels[idx + i])));

        return rc;
    }

    /**
     * Static entry point used by the parameter callbacks, with the gateway passed in explicitly.
     */
    public static String describeLevels(final CBusDaliGateway self, int localAddr) {
        return self.formatLevels(localAddr);
    }

}

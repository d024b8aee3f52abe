/*
 * A DIN dimmer unit that also reports three dimmer control processor strings: manufacturer, type
 * and version. verifyConfig runs a fixed chain of reads. One of them, loadVersionStrings, reads
 * device info 18, 19 and 20 and stores each result through updateString, which records a change
 * only when a value differs. The three string parameters copy those fields through their
 * callbacks. isReady pushes group levels read from memory into the slots and group bindings, and
 * readTerminalFlags reads per-terminal flags.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.Log;
import unnamed.PendingCommand;
import unnamed.ParameterMethod;
import unnamed.StringParameter;

public class CBusGOCDimmer extends CBusDinProDimmerUnit {
    /**
     * The fields start at "Unknown", the same text used when decoding fails. A first read that
     * fails therefore records no change.
     */
    public String manufacturer = "Unknown";
    public String dcpType = "Unknown";
    public String dcpVersion = "Unknown";
    public Object lock = new Object();
    /** Whether memory commands past the first page carry the logging prefixes (LoggingCommand). */
    public boolean sequence = false;
    public StringParameter manufacturerProperty;
    public StringParameter dcpTypeProperty;
    public StringParameter dcpVersionProperty;
    public CBusGOCDimmer(CBusNetwork network, int address, String partNumber, String firmware, int signature, int appVersion, int slotCount) {
        super(network, address, partNumber, firmware, signature, appVersion, slotCount);
        this.manufacturerProperty = new StringParameter("DCPManufacturer", "Dimmer Control Processor Manufacturer", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGOCDimmer.this.manufacturerProperty.value = CBusGOCDimmer.this.manufacturer;
            }
        }, "Unknown");
        this.parameters.addParameter(this.manufacturerProperty);
        this.dcpTypeProperty = new StringParameter("DCPType", "Dimmer Control Processor Type", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGOCDimmer.this.dcpTypeProperty.value = CBusGOCDimmer.this.dcpType;
            }
        }, "Unknown");
        this.parameters.addParameter(this.dcpTypeProperty);
        this.dcpVersionProperty = new StringParameter("DCPVersion", "Dimmer Control Processor Version", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGOCDimmer.this.dcpVersionProperty.value = CBusGOCDimmer.this.dcpVersion;
            }
        }, "Unknown");
        this.parameters.addParameter(this.dcpVersionProperty);
    }

    public CBusGOCDimmer(int address, CBusNetwork network, int typeCode, String typeName) {
        super(address, network, typeCode, typeName);
        this.manufacturerProperty = new StringParameter("DCPManufacturer", "Dimmer Control Processor Manufacturer", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGOCDimmer.this.manufacturerProperty.value = CBusGOCDimmer.this.manufacturer;
            }
        }, "Unknown");
        this.parameters.addParameter(this.manufacturerProperty);
        this.dcpTypeProperty = new StringParameter("DCPType", "Dimmer Control Processor Type", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGOCDimmer.this.dcpTypeProperty.value = CBusGOCDimmer.this.dcpType;
            }
        }, "Unknown");
        this.parameters.addParameter(this.dcpTypeProperty);
        this.dcpVersionProperty = new StringParameter("DCPVersion", "Dimmer Control Processor Version", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGOCDimmer.this.dcpVersionProperty.value = CBusGOCDimmer.this.dcpVersion;
            }
        }, "Unknown");
        this.parameters.addParameter(this.dcpVersionProperty);
    }

    @Override
    public final boolean readTerminalFlags() {
        int count = this.terminalCount;
        // At most 12 terminal flag values are read
        if (count > 12) {
            count = 12;
        }

        // Flags start at parameter 50. The transformed array must be non-null and hold exactly
        // count values, or nothing is applied.
        int[] flagValues = this.readParameters(50, count);
        flagValues = transformValues(flagValues);
        if (flagValues == null) {
            return false;
        } else if (flagValues.length != count) {
            return false;
        } else {
            for(int i = 0; i < count; ++i) {
                // The mask 129 keeps only bits 0 and 7 of each value. A true result from setFlags
                // triggers recordChange.
                if (((CBusDinProTerminal)this.terminals[i]).setFlags(flagValues[i] & 129)) {
                    this.recordChange();
                }
            }

            return true;
        }
    }

    @Override
    public final boolean isReady() {
        // Reads groupCount levels starting at memory 29. A null result and a wrong length both log
        // the same event and return false before any slot is touched.
        int[] result = this.readMemory(29, this.groupCount, false);
        int[] levels = toIntArray(result);
        if (levels == null) {
            Log.logEvent(8, 783, this.network.settings, "Group Value count does not match for unit:" + Integer.toString(this.address));
            return false;
        } else if (levels.length != this.groupCount) {
            Log.logEvent(8, 783, this.network.settings, "Group Value count does not match for unit:" + Integer.toString(this.address));
            return false;
        } else {
            for(int i = 0; i < this.groupCount; ++i) {
                this.slots[i].setLevel(levels[i]);
                // Group bindings can be null. Only bound slots pass the level on.
                if (this.groupBindings[i] != null) {
                    this.groupBindings[i].setLevel(levels[i]);
                }
            }

            return true;
        }
    }

    @Override
    public final boolean verifyConfig() {
        // The non-short-circuit & runs every read even after a failure. The result is true only if
        // all of them succeed.
        boolean ok = true;
        ok = ok & this.readPartName();
        ok = ok & this.readProjectName();
        ok = ok & this.refreshGroups();
        ok = ok & this.isReady();
        ok = ok & this.readMinLevels();
        ok = ok & this.readTerminalFlags();
        ok = ok & this.readDimmerLevels();
        ok = ok & this.loadVersionStrings();
        ok = ok & this.readSummary();
        ok = ok & this.readTerminalLoads();
        ok = ok & this.readPatchVersion();
        return ok;
    }

    @Override
    public final boolean connect() {
        // connect always reports success, and isConnected always reports false, whatever the
        // unit's state.
        return true;
    }

    @Override
    public final boolean isConnected() {
        return false;
    }

    public boolean supportsTerminals() {
        return false;
    }

    public final boolean loadVersionStrings() {
        // Decodes up to six ASCII characters from offset 0 of device info 18. A null decode
        // becomes "Unknown".
        String string = PendingCommand.decodeAsciiChars(this.readDeviceInfo(18), 0, 6);
        if (string == null) {
            string = "Unknown";
        }

        this.manufacturer = this.updateString(this.manufacturer, string);
        string = PendingCommand.decodeAsciiChars(this.readDeviceInfo(19), 0, 6);
        if (string == null) {
            string = "Unknown";
        }

        this.dcpType = this.updateString(this.dcpType, string);
        string = PendingCommand.decodeAsciiChars(this.readDeviceInfo(20), 0, 6);
        if (string == null) {
            string = "Unknown";
        }

        this.dcpVersion = this.updateString(this.dcpVersion, string);
        // Returns true in every case, so a failed string read never makes verifyConfig fail.
        return true;
    }

    private String updateString(String existingValue, String newValue) {
        // Example: existing "Unknown" and new "ABC" records a change and returns "ABC". Equal
        // strings return the existing value with no change recorded. A null existing value takes
        // any non-null new value, and null with null stays null.
        String target;
        target = existingValue;
        if (existingValue != null) {
            if (!existingValue.equals(newValue)) {
                this.recordChange();
                target = newValue;
            }
        } else if (newValue != null) {
            this.recordChange();
            target = newValue;
        }

        return target;
    }

    /**
     * @return whether memory commands past the first page carry the logging prefixes
     */
    public final boolean getSequence() {
        return sequence;
    }
}

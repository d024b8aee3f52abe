/*
 * Extends the GOC dimmer with five input-status flags, per-terminal control mode, channel mode and
 * error state, and a ClearLog operation. Both constructors register the same five boolean
 * parameters, whose callbacks derive each flag from bit 0 of a matching int field, plus a ClearLog
 * method that goes through runClearLog to sendClearLogCommand. finishSync reads terminal loads and
 * then sends four byte requests (26 to 29), unpacking the replies into terminal control modes,
 * input flags, channel modes and error states. The loaders cast entries of terminals up to
 * unitFlags to CBusGOC2Terminal, so setTerminalCount must already have made those terminals.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.expose.MethodException;

import java.util.Arrays;
import java.util.StringTokenizer;

import unnamed.CBusParameterCommand;
import unnamed.ParameterMethod;
import unnamed.StatusHolder;
import unnamed.UnravelCheckListener;
import unnamed.ValueHolder;
import unnamed.ExposedMethod;
import unnamed.BooleanParameter;
import unnamed.LoggingCommand;

public class CBusGOC2Dimmer extends CBusGOCDimmer {
    /**
     * Each input field holds -1 until loadInputFlags stores 0 or 1. Because -1 & 1 is 1, every
     * derived flag reads as active before the first successful read.
     */
    public int backupGenInput = -1;
    public int panic1Input = -1;
    public int panic2Input = -1;
    public int panic3Input = -1;
    public int halogenCleanupInput = -1;
    public BooleanParameter backupGenActiveProperty;
    public BooleanParameter panic1ActiveProperty;
    public BooleanParameter panic2ActiveProperty;
    public BooleanParameter panic3ActiveProperty;
    public BooleanParameter halogenCleanupActiveProperty;
    public ExposedMethod clearLogOperation;
    public CBusGOC2Dimmer(CBusNetwork network, int address, String partNumber, String firmware, int signature, int appVersion, int slotCount) {
        super(network, address, partNumber, firmware, signature, appVersion, slotCount);
        // The callback copies bit 0 of backupGenInput into the parameter. The four parameters that
        // follow use the same pattern with their own fields.
        this.backupGenActiveProperty = new BooleanParameter("DCPBackupGenActive", "Flag indicating that the Backup Gen/Load Shed input is active.", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGOC2Dimmer.this.backupGenActiveProperty.value = (CBusGOC2Dimmer.this.backupGenInput & 1) == 1;
            }
        }, false);
        this.parameters.addParameter(this.backupGenActiveProperty);
        this.panic1ActiveProperty = new BooleanParameter("DCPPanic1InputActive", "Flag indicating that the Panic 1 input is active.", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGOC2Dimmer.this.panic1ActiveProperty.value = (CBusGOC2Dimmer.this.panic1Input & 1) == 1;
            }
        }, false);
        this.parameters.addParameter(this.panic1ActiveProperty);
        this.panic2ActiveProperty = new BooleanParameter("DCPPanic2InputActive", "Flag indicating that the Panic 2 input is active.", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGOC2Dimmer.this.panic2ActiveProperty.value = (CBusGOC2Dimmer.this.panic2Input & 1) == 1;
            }
        }, false);
        this.parameters.addParameter(this.panic2ActiveProperty);
        this.panic3ActiveProperty = new BooleanParameter("DCPPanic3InputActive", "Flag indicating that the Panic 3 input is active.", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGOC2Dimmer.this.panic3ActiveProperty.value = (CBusGOC2Dimmer.this.panic3Input & 1) == 1;
            }
        }, false);
        this.parameters.addParameter(this.panic3ActiveProperty);
        this.halogenCleanupActiveProperty = new BooleanParameter("DCPHalogenCleanupActive", "Flag indicating that the Halogen Lamp Cleanup Cycle is active.", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGOC2Dimmer.this.halogenCleanupActiveProperty.value = (CBusGOC2Dimmer.this.halogenCleanupInput & 1) == 1;
            }
        }, false);
        this.parameters.addParameter(this.halogenCleanupActiveProperty);
        // ClearLog delegates to the static runClearLog. That method ignores the tokens and the
        // listener, so the call takes no arguments in practice.
        this.clearLogOperation = new ExposedMethod("ClearLog", "Clear the logging data in the unit.", 5, new ParameterMethod() {
            @Override
            public final ValueHolder invoke(StringTokenizer tokens, UnravelCheckListener listener) throws MethodException {
                return new ValueHolder(CBusGOC2Dimmer.runClearLog(CBusGOC2Dimmer.this, tokens, listener));
            }
        });
        this.methods.register(this.clearLogOperation);
    }

    /**
     * Repeats the same registrations as the other constructor, so a unit built either way exposes
     * the same parameters and the ClearLog method.
     */
    public CBusGOC2Dimmer(int address, CBusNetwork network, int typeCode, String typeName) {
        super(address, network, typeCode, typeName);
        this.backupGenActiveProperty = new BooleanParameter("DCPBackupGenActive", "Flag indicating that the Backup Gen/Load Shed input is active.", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGOC2Dimmer.this.backupGenActiveProperty.value = (CBusGOC2Dimmer.this.backupGenInput & 1) == 1;
            }
        }, false);
        this.parameters.addParameter(this.backupGenActiveProperty);
        this.panic1ActiveProperty = new BooleanParameter("DCPPanic1InputActive", "Flag indicating that the Panic 1 input is active.", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGOC2Dimmer.this.panic1ActiveProperty.value = (CBusGOC2Dimmer.this.panic1Input & 1) == 1;
            }
        }, false);
        this.parameters.addParameter(this.panic1ActiveProperty);
        this.panic2ActiveProperty = new BooleanParameter("DCPPanic2InputActive", "Flag indicating that the Panic 2 input is active.", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGOC2Dimmer.this.panic2ActiveProperty.value = (CBusGOC2Dimmer.this.panic2Input & 1) == 1;
            }
        }, false);
        this.parameters.addParameter(this.panic2ActiveProperty);
        this.panic3ActiveProperty = new BooleanParameter("DCPPanic3InputActive", "Flag indicating that the Panic 3 input is active.", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGOC2Dimmer.this.panic3ActiveProperty.value = (CBusGOC2Dimmer.this.panic3Input & 1) == 1;
            }
        }, false);
        this.parameters.addParameter(this.panic3ActiveProperty);
        this.halogenCleanupActiveProperty = new BooleanParameter("DCPHalogenCleanupActive", "Flag indicating that the Halogen Lamp Cleanup Cycle is active.", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGOC2Dimmer.this.halogenCleanupActiveProperty.value = (CBusGOC2Dimmer.this.halogenCleanupInput & 1) == 1;
            }
        }, false);
        this.parameters.addParameter(this.halogenCleanupActiveProperty);
        this.clearLogOperation = new ExposedMethod("ClearLog", "Clear the logging data in the unit.", 5, new ParameterMethod() {
            @Override
            public final ValueHolder invoke(StringTokenizer tokens, UnravelCheckListener listener) throws MethodException {
                return new ValueHolder(CBusGOC2Dimmer.runClearLog(CBusGOC2Dimmer.this, tokens, listener));
            }
        });
        this.methods.register(this.clearLogOperation);
    }

    private boolean clearLog() throws MethodException {
        return this.sendClearLogCommand();
    }

    private boolean sendClearLogCommand() throws MethodException {
        LoggingCommand command;
        (command = new LoggingCommand()).network = this.network;
        // supportsTerminals is overridden to return true in this class, so the command is always
        // built with logging set.
        command.logging = this.supportsTerminals();
        int[] data = new int[]{222, 173};
        // The two fixed data bytes are passed unchanged with a length of 2, addressed to this unit
        // on this unit's network.
        command.setupMulti(this.address, 65534, 67, data, 2);

        // Any exception from send becomes a false result. ClearLog therefore reports failure as a
        // value instead of throwing MethodException.
        try {
            command.send();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean loadTerminalModes() {
        // Request 26 must answer with exactly 2 bytes, which give 16 bits. Bit i sets the control
        // mode of terminal i. For example, the reply {0x00, 0x05} sets bits 0 and 2, so terminals
        // 0 and 2 get controlMode 1, which maps to "C-Bus", and all other terminals get DMX.
        int[] data = (new CBusParameterCommand()).sendBytesRequest(this.network, this.address, 26);
        if (data != null && data.length == 2) {
            boolean[] bits = unpackBits(data);

            for(int i = 0; i < this.unitFlags; ++i) {
                CBusGOC2Terminal terminal = (CBusGOC2Terminal)this.terminals[i];
                terminal.setControlMode(bits[i]);
            }

            return true;
        } else {
            return false;
        }
    }

    private boolean loadInputFlags() {
        // Request 27 must answer with exactly 2 bytes. Bits 0 to 3 fill the generator and panic
        // inputs, and bit 15, the top bit of data[0], fills the halogen cleanup input. For
        // example, the reply {0x80, 0x03} sets backupGenInput, panic1Input and halogenCleanupInput
        // to 1 and the others to 0.
        int[] data = (new CBusParameterCommand()).sendBytesRequest(this.network, this.address, 27);
        if (data != null && data.length == 2) {
            boolean[] bits = unpackBits(data);
            this.backupGenInput = bits[0] ? 1 : 0;
            this.panic1Input = bits[1] ? 1 : 0;
            this.panic2Input = bits[2] ? 1 : 0;
            this.panic3Input = bits[3] ? 1 : 0;
            this.halogenCleanupInput = bits[15] ? 1 : 0;
            return true;
        } else {
            return false;
        }
    }

    private boolean loadTerminalLevels() {
        // Request 28 must answer with exactly 6 bytes, which give 12 nibbles. Nibble i is stored
        // as the channelMode of terminal i. For example, if data[5] is 0x21, terminal 0 gets 1
        // ("LE") and terminal 1 gets 2 ("DALI").
        int[] data = (new CBusParameterCommand()).sendBytesRequest(this.network, this.address, 28);
        if (data != null && data.length == 6) {
            int[] levels = unpackNibbles(data);

            for(int i = 0; i < this.unitFlags; ++i) {
                CBusGOC2Terminal terminal = (CBusGOC2Terminal)this.terminals[i];
                terminal.channelMode = levels[i];
            }

            return true;
        } else {
            return false;
        }
    }

    private boolean loadTerminalErrors() {
        // Uses the same 6-byte, 12-nibble layout as loadTerminalLevels, but request 29 fills each
        // terminal's errorState.
        int[] data = (new CBusParameterCommand()).sendBytesRequest(this.network, this.address, 29);
        if (data != null && data.length == 6) {
            int[] levels = unpackNibbles(data);

            for(int i = 0; i < this.unitFlags; ++i) {
                CBusGOC2Terminal terminal = (CBusGOC2Terminal)this.terminals[i];
                terminal.errorState = levels[i];
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean finishSync() {
        // The non-short-circuit & means every loader runs even after an earlier one fails. The
        // result is true only when all of them succeed.
        boolean ok = true;
        ok = ok & this.readTerminalLoads();
        ok = ok & this.loadTerminalModes();
        ok = ok & this.loadInputFlags();
        ok = ok & this.loadTerminalLevels();
        ok = ok & this.loadTerminalErrors();
        return ok;
    }

    // Expands the bytes, last byte first, into bits, least significant bit first.
    private static boolean[] unpackBits(int[] data) {
        // Example: for {0x01, 0x80}, index 0 reads data[1] = 0x80 and sets result[7], and index 1
        // reads data[0] = 0x01 and sets result[8]. The & 255 keeps only the low 8 bits of each
        // int.
        boolean[] result = new boolean[data.length * 8];

        for(int index = 0; index < data.length; ++index) {
            int v = data[data.length - 1 - index] & 255;

            for(int bit = 0; bit < 8; ++bit) {
                if ((v & 1) == 1) {
                    result[index * 8 + bit] = true;
                }

                v >>= 1;
            }
        }

        return result;
    }

    // Expands the bytes, last byte first, into nibbles, low nibble first.
    private static int[] unpackNibbles(int[] data) {
        // Example: for {0x12}, result[0] is 2 (the low nibble) and result[1] is 1 (the high
        // nibble).
        int[] result = new int[data.length * 2];

        for(int index = 0; index < data.length; ++index) {
            int v = data[data.length - 1 - index] & 255;
            result[index * 2 + 0] = v & 15;
            result[index * 2 + 1] = v >> 4 & 15;
        }

        return result;
    }

    @Override
    public final boolean supportsTerminals() {
        return true;
    }

    @Override
    public final synchronized void setTerminalCount(int count) {
        // A count outside 1 to 16 changes nothing. Terminals already made are kept, so only
        // missing ones are made.
        if (count > 0 && count < 17) {
            // The array is always resized to exactly 16 slots and typed as CBusGOC2Terminal[].
            // Lowering the count leaves terminals above it in place.
            this.terminals = Arrays.copyOf(this.terminals, 16, CBusGOC2Terminal[].class);
            this.terminalCount = count;

            for(int i = 0; i < this.terminalCount; ++i) {
                if (this.terminals[i] == null) {
                    this.terminals[i] = new CBusGOC2Terminal(this, i);
                }
            }
        }

    }

    @Override
    public final boolean supportsParameterSync() {
        // For this unit, the parameter-sync check runs readSummary and returns its outcome.
        boolean ok = true;
        ok = ok & this.readSummary();
        return ok;
    }

    @Override
    public final int getPageCount() {
        return 130;
    }

    /**
     * The errorHandler and tokens are not used. The result is whatever clearLog returns.
     */
    public static boolean runClearLog(CBusGOC2Dimmer target, StringTokenizer tokens, StatusHolder errorHandler) throws MethodException {
        return target.clearLog();
    }
}

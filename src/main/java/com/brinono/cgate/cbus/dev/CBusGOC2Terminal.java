/*
 * Holds three per-terminal codes (control mode, channel mode and error state) that
 * CBusGOC2Dimmer's loaders fill. Each code starts at -1 and is published through a string
 * parameter whose callback calls the matching name method. Each name method returns "unknown" for
 * -1 and otherwise maps the masked code to a label.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusUnit;

import unnamed.ParameterMethod;
import unnamed.StringParameter;

public class CBusGOC2Terminal extends CBusDinProTerminal {
    public int channelMode;
    public int controlMode;
    public int errorState;
    public StringParameter controlModeProperty;
    public StringParameter channelModeProperty;
    public StringParameter errorStateProperty;
    public CBusGOC2Terminal(CBusUnit unit, int index) {
        super(unit, index);
        // -1 marks a code as not yet read. Each name method turns it into "unknown", the same text
        // the parameters start with.
        this.channelMode = -1;
        this.controlMode = -1;
        this.errorState = -1;
        this.controlModeProperty = new StringParameter("ControlMode", "The control mode of this terminal", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGOC2Terminal.this.controlModeProperty.value = CBusGOC2Terminal.this.getControlModeName();
            }
        }, "unknown");
        this.parameters.addParameter(this.controlModeProperty);
        this.channelModeProperty = new StringParameter("ChannelMode", "The channel mode of this terminal", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGOC2Terminal.this.channelModeProperty.value = CBusGOC2Terminal.this.getChannelModeName();
            }
        }, "unknown");
        this.parameters.addParameter(this.channelModeProperty);
        this.errorStateProperty = new StringParameter("ErrorState", "The error state of this terminal", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusGOC2Terminal.this.errorStateProperty.value = CBusGOC2Terminal.this.getErrorStateName();
            }
        }, "unknown");
        this.parameters.addParameter(this.errorStateProperty);
    }

    public final String getControlModeName() {
        if (this.controlMode == -1) {
            return "unknown";
        } else {
            // setControlMode stores only 0 or 1. False (0) maps to DMX and true (1) maps to C-Bus.
            switch(this.controlMode & 1) {
                case 0:
                    return "DMX";
                case 1:
                    return "C-Bus";
                default:
                    return "unknown";
            }
        }
    }

    public final void setControlMode(boolean value) {
        this.controlMode = value ? 1 : 0;
    }

    public final String getChannelModeName() {
        if (this.channelMode == -1) {
            return "unknown";
        } else {
            // Only the low nibble counts, and 5 to 15 give "Reserved". For example, 0x14 masks to
            // 4, which gives "0-10V".
            switch(this.channelMode & 15) {
                case 0:
                    return "TE";
                case 1:
                    return "LE";
                case 2:
                    return "DALI";
                case 3:
                    return "DSI";
                case 4:
                    return "0-10V";
                default:
                    return "Reserved";
            }
        }
    }

    public final void setChannelMode(int value) {
        // The value is stored unmasked, and the masking happens in getChannelModeName. The
        // dimmer's loader also writes channelMode directly.
        this.channelMode = value;
    }

    public final String getErrorStateName() {
        if (this.errorState == -1) {
            return "unknown";
        } else {
            // Only the low nibble counts, and 8 to 15 give "Reserved". For example, 3 gives
            // "OverCurrent".
            switch(this.errorState & 15) {
                case 0:
                    return "OK";
                case 1:
                    return "NoMains";
                case 2:
                    return "OverTemperature";
                case 3:
                    return "OverCurrent";
                case 4:
                    return "ControlInterfaceFailure";
                case 5:
                    return "StatusInterfaceFailure";
                case 6:
                    return "BallastControllerFailure";
                case 7:
                    return "NoHardware";
                default:
                    return "Reserved";
            }
        }
    }

    public final void setErrorState(int value) {
        this.errorState = value;
    }
}

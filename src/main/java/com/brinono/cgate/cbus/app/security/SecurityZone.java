/*
 * Tracks one security zone's seal state, isolation flag and name, updates them from incoming SAL
 * events, and announces each recognised event with a log line and an EventBus broadcast. The three
 * fields are exposed as the ZoneState, ZoneIsolated and ZoneName parameters. Each parameter's
 * start callback copies the current field into the parameter value, so the parameter holds
 * whatever the field holds when the callback runs. handleSalEvent is the main path: it maps an
 * application and command pair to an event name, changes state as a side effect, then formats and
 * broadcasts the event. reportArmNotReady and requestZoneName are separate entry points that build
 * their own broadcast or outgoing command.
 */
package com.brinono.cgate.cbus.app.security;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.app.SALParameterRangeException;
import com.brinono.cgate.cbus.app.UnknownSALCommandException;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.sys.expose.MethodException;

import unnamed.ApplicationHandler;
import unnamed.ApplicationHandler2;
import unnamed.BooleanParameter;
import unnamed.CommandContext2;
import unnamed.EventBus;
import unnamed.IntegerParameter;
import unnamed.ParameterMethod;
import unnamed.StringParameter;

public class SecurityZone extends ApplicationHandler {
    /**
     * -1 marks a state that has not been reported yet or has been reset; STATE_MIN2 and STATE_MAX2
     * bound the valid 0 to 3 range that setState2 enforces.
     */
    public static final int STATE_UNKNOWN3 = -1;

    public static final int STATE_SEALED = 0;

    public static final int STATE_UNSEALED = 1;

    public static final int STATE_OPEN = 2;

    public static final int STATE_SHORT = 3;

    public static final int STATE_MIN2 = 0;

    public static final int STATE_MAX2 = 3;

    /**
     * Holds one of the STATE_ constants; handleSalEvent, setState2 and the reset methods write it,
     * and the ZoneState callback reads it.
     */
    public int state2 = -1;

    /**
     * Only command 138 in handleSalEvent sets it and only clearIsolation clears it; the reset
     * methods leave it unchanged.
     */
    public boolean isolated = false;

    public String name = "unknown";

    public IntegerParameter stateProperty;

    public BooleanParameter isolatedProperty;

    public StringParameter nameProperty2;

    public SecurityZone(int aZoneIndex, ApplicationHandler2 aObject) {
        super(aZoneIndex, aObject);
        // Each callback pulls the live field into its parameter when run, so the fields, not the
        // parameters, hold the current values.
        this.stateProperty = new IntegerParameter("ZoneState", "The state of this Zone", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                SecurityZone.this.stateProperty.value = SecurityZone.this.state2;
            }
        }, 0, 0, Integer.MAX_VALUE);
        parameters.addParameter(this.stateProperty);
        this.isolatedProperty = new BooleanParameter("ZoneIsolated", "The isolation state of this Zone", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                SecurityZone.this.isolatedProperty.value = SecurityZone.this.isolated;
            }
        }, false);
        parameters.addParameter(this.isolatedProperty);
        this.nameProperty2 = new StringParameter("ZoneName", "The name of this zone", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                SecurityZone.this.nameProperty2.value = SecurityZone.this.name;
            }
        }, "unknown");
        parameters.addParameter(this.nameProperty2);
        this.state2 = -1;
        this.settings.setNumericName(aZoneIndex, aObject, false);
    }

    public final int getState2() {
        return this.state2;
    }

    public final void clearIsolation() {
        this.isolated = false;
    }

    /**
     * Returns the state to unknown and the name to its default but keeps the isolation flag;
     * resetDefaults does exactly the same.
     */
    public final void resetState() {
        this.state2 = -1;
        this.name = "unknown";
    }

    public final void resetDefaults() {
        this.state2 = -1;
        this.name = "unknown";
    }

    /**
     * Application 10 carries the state, isolation and name-request commands, and application 173
     * command 141 carries a zone name. Every other application throws UnknownSALCommandException,
     * while an unrecognised command under application 10 ends without an event.
     */
    public final void handleSalEvent(int aApplication, int aCommand, String aHex, int gatewayAddress, CommandContext2 commandContext) throws java.lang.Exception {
        String method = null;
        String params = null;
        boolean response = false;
        if (aApplication == 10) {
            switch (aCommand) {
                case 134:
                    method = "zone_unsealed";
                    params = "";
                    this.state2 = 1;
                    break;
                case 135:
                    method = "zone_sealed";
                    params = "";
                    this.state2 = 0;
                    break;
                case 136:
                    method = "zone_open";
                    params = "";
                    this.state2 = 2;
                    break;
                case 137:
                    method = "zone_short";
                    params = "";
                    this.state2 = 3;
                    break;
                case 138:
                    method = "zone_isolated";
                    params = "";
                    this.isolated = true;
                    break;
                // Only this case marks the broadcast as a response, and it changes no zone state.
                case 167:
                    response = true;
                    method = "request_zone_name";
                    params = "";
                    break;
                default:
                    break;
            }
        } else if (aApplication == 173 &&
                aCommand == 141) {
            String name = null;
            try {
                // The name is taken from hex characters 6 to 27. A string shorter than 28
                // characters throws here and is rethrown as a range error, leaving the stored name
                // untouched.
                name = CBusBaseApplication.escapeHex(aHex.substring(6, 28));
            } catch (Exception e) {
                throw new SALParameterRangeException("Bad zone name:" + e.getMessage());
            }
            this.name = name;
            method = "zone_name";
            params = name;
        } else {
            throw new UnknownSALCommandException("unknown command");
        }
        // Unhandled zone commands leave both method and params unset
        String paramsText = params;
        // A non-empty parameter gets a leading space, so a zone named Front reported from unit 12
        // logs as zone_name Front sourceUnit=12. The broadcast still receives params without the
        // space.
        if (params != null && params.length() > 0) {
            paramsText = " " + paramsText;
        }
        if (method != null) {
            String str = method + paramsText + " sourceUnit=" + Integer.toString(gatewayAddress);
            if (commandContext != null) {
                str = str + commandContext.toLogString();
            }
            logWarning(str);
            EventBus.broadcastEntry(response, this.owner.getShortName(), method, this.settings, params, gatewayAddress, commandContext);
        }
    }

    public final void setState2(int aState) {
        // Any value outside 0 to 3 collapses to unknown: 5 or -7 gives -1, while 2 is kept.
        this.state2 = (aState < 0 || aState > 3) ? -1 : aState;
    }

    /**
     * Always broadcasts arm_not_ready as a non-response with empty parameters, logged in the same
     * format as handleSalEvent events.
     */
    public final void reportArmNotReady(int gatewayAddress, CommandContext2 commandContext) {
        String method = "arm_not_ready";
        String params = "";
        String str = method + params + " sourceUnit=" + Integer.toString(gatewayAddress);
        if (commandContext != null) {
            str = str + commandContext.toLogString();
        }
        logWarning(str);
        EventBus.broadcastEntry(false, this.owner.getShortName(), method, this.settings, params, gatewayAddress, commandContext);
    }

    public final void requestZoneName(CommandContext2 context) throws MethodException {
        CBusSecurityRequestZoneNameCommand command = new CBusSecurityRequestZoneNameCommand(context);
        command.network = this.owner.network;
        // Addresses the request with the owner's unit address and this zone's slot.
        command.requestZoneName(this.owner.address, this.slot);
        try {
            command.send();
        } catch (CBusCommandException cBusCommandException) {
            cBusCommandException.report();
            throw new MethodException(cBusCommandException.getMessage());
        }
    }
}

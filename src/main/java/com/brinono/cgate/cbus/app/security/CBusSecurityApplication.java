/*
 * Tracks a network security application and its zones: it decodes incoming SAL response strings
 * into state fields and events, and builds outgoing security commands. handleResponse walks a hex
 * response one command at a time and picks a parse method from the command's second byte, or hands
 * zone commands to a SecurityZone created on demand. It then logs the resulting event and
 * broadcasts it through EventBus with the next CommandCursor context. Every state field starts at
 * -1 (unknown), is set back to -1 by close and markFailed, and is exposed through a parameter
 * whose start() copies or translates it into the parameter's value. Zones sit in a 128-slot array
 * indexed directly by zone number, and the outgoing methods validate their argument, bind a
 * command to this network and application address, send it, and turn a send failure into a
 * MethodException.
 */
package com.brinono.cgate.cbus.app.security;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.app.SALParameterRangeException;
import com.brinono.cgate.cbus.app.UnknownSALCommandException;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.CanNotCreateException;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import unnamed.AddressResolver;
import unnamed.ApplicationHandler;
import unnamed.CommandContext2;
import unnamed.CommandCursor;
import unnamed.EventBus;
import unnamed.IntegerParameter;
import unnamed.Log;
import unnamed.ParsedArgs;
import unnamed.ParameterMethod;
import unnamed.PendingCommand;
import unnamed.StringParameter;

/**
 * <p/>
 * An object of this class models a security system.
 */
public class CBusSecurityApplication extends CBusBaseApplication {

    /**
     * Valid zone numbers run from 1 to 127, so zoneCount is 127; the zones array is sized
     * zoneCount + 1 = 128 so that zone n is stored at index n and slot 0 stays unused.
     */
    public static int maxZone = 0x7f;
    public static int minZone = 1;
    public static int zoneCount = maxZone - minZone + 1;

    // Child objects
    public SecurityZone[] zones = new SecurityZone[zoneCount + 1];   // ignore zone zero.

    /**
     * Each state field below uses -1 to mean that no valid report has been parsed since
     * construction or since resetStates last ran; the string properties show -1 as "unknown" and
     * the integer properties expose it as -1.
     */
    public static final int ARM_UNKNOWN = -1;
    public static final int ZONE_OFF = 0;
    public static final int STATUS_OFF = 0;
    public static final int STATUS_ON = 1;
    public static final int ARM_LEVEL_TWO = 2;
    public static final int MAX_ZONE_STATE = 0x7f;
    /**
     * Holds the raw arm level taken from a system_arm command (0..127) or from the first data byte
     * of status report 1; parseArmState treats 0 as the signal to reset every zone's state.
     */
    public int armState = ARM_UNKNOWN;
    public static final int TAMPER_UNKNOWN = -1;
    public static final int TAMPER_OFF = 0;
    /**
     * Tamper, panic, alarm and charging store 0xff for on, the same on byte that
     * parseStatusReport1 accepts for tamper and panic and parseChargingState accepts for charging,
     * whereas line cut, arm failed, fire, gas and other alarms store 1 for raised.
     */
    public static final int TAMPER_ON = 0xff;
    public int tamperState = TAMPER_UNKNOWN;
    public static final int PANIC_UNKNOWN = -1;
    public static final int PANIC_OFF = 0;
    public static final int PANIC_ON = 0xff;
    public int panicState = PANIC_UNKNOWN;
    public static final int ALARM_UNKNOWN = -1;
    public static final int ALARM_OFF = 0;
    public static final int ALARM_ON = 0xff;
    public int alarmState = ALARM_UNKNOWN;
    public static final int LOW_BATTERY_UNKNOWN = -1;
    /**
     * Detected is 0 and corrected is 1: parseLowBatteryState stores DETECTED for the 0x79 command
     * byte and CORRECTED for 0x01.
     */
    public static final int LOW_BATTERY_DETECTED = 0;
    public static final int LOW_BATTERY_CORRECTED = 1;
    public int lowBatteryState = LOW_BATTERY_UNKNOWN;
    public static final int CHARGING_UNKNOWN = -1;
    public static final int CHARGING_OFF = 0;
    public static final int CHARGING_ON = 0xff;
    public int chargingState = CHARGING_UNKNOWN;
    public static final int LINE_CUT_UNKNOWN = -1;
    public static final int LINE_CUT_CLEARED = 0;
    public static final int LINE_CUT_RAISED = 1;
    public int lineCutState = LINE_CUT_UNKNOWN;
    public static final int ARM_FAILED_UNKNOWN = -1;
    public static final int ARM_FAILED_CLEARED = 0;
    public static final int ARM_FAILED_RAISED = 1;
    public int armFailedState = ARM_FAILED_UNKNOWN;
    public static final int FIRE_UNKNOWN = -1;
    public static final int FIRE_CLEARED = 0;
    public static final int FIRE_RAISED = 1;
    public int fireAlarmState = FIRE_UNKNOWN;
    public static final int GAS_UNKNOWN = -1;
    public static final int GAS_CLEARED = 0;
    public static final int GAS_RAISED = 1;
    public int gasAlarmState = GAS_UNKNOWN;
    public static final int OTHER_UNKNOWN = -1;
    public static final int OTHER_CLEARED = 0;
    public static final int OTHER_RAISED = 1;
    public int otherAlarmState = OTHER_UNKNOWN;

    /**
     * passEntryState receives 1..4 from parsePasswordEntry, the same numbers as PASS_LENGTH_MIN
     * and PASS_LENGTH_MAX.
     */
    public static final int PASS_UNKNOWN = -1;
    public static final int PASS_LENGTH_MIN = 1;
    public static final int PASS_LENGTH_MAX = 4;
    
    public int passEntryState = PASS_UNKNOWN;
    public static final int MAINS_UNKNOWN = -1;
    /**
     * Restored is 0xff and failed is 0; parseMainsState sets RESTORED for the 0x01 command byte
     * and FAILED for 0x79, and mainsStateProperty shows them as "on" and "off".
     */
    public static final int MAINS_RESTORED = 0xff;
    public static final int MAINS_FAILED = 0;

    public int mainsState = MAINS_UNKNOWN;

    /**
     * Arm mode codes are used in both directions: setArmMode maps the names away, night, day,
     * vacation and highest to 1, 2, 3, 4 and 0xff, and parseArmMode maps a received code back to
     * the same names, rejecting anything else such as 5.
     */
    public static final int ARM_MODE_ONE = 1;
    public static final int ARM_MODE_AWAY = ARM_MODE_ONE;

    public static final int ARM_MODE_NIGHT = 2;
    public static final int ARM_MODE_DAY = 3;
    public static final int ARM_MODE_VACATION = 4;
    public static final int ARM_MODE_HIGHEST = 0xff;

    public static final int KEY_MAX = 0xff;

    public static final int KEY_MIN = 0;
    public static final int KEY_LIMIT = KEY_MAX - 1;    // 0xff reserved

    /**
     * Rebuilds the comma-separated zone list from the zones array each time start() runs, so zones
     * created later show up; with zones 3 and 10 present the value becomes "3,10".
     */
    public StringParameter zonesProperty = new StringParameter("Zones", "List of zones in this application", 2, 8, new ParameterMethod() {
        @Override
        public final void start() {
            zonesProperty.value = getGroupList();
        }
    }, "");

   /**
    * Assigned in the constructor; each parameter's start() reads its matching state field at that
    * moment, so the value reflects the latest parse or reset rather than the state at
    * construction.
    */
   public IntegerParameter armStateProperty; 
   public StringParameter alarmStateProperty; 
   public StringParameter tamperStateProperty;
   public StringParameter panicStateProperty;
   public StringParameter chargingStateProperty;
   public StringParameter mainsStateProperty;
   public StringParameter lowBatteryStateProperty;
   public StringParameter lineCutStateProperty;
   public StringParameter armFailedStateProperty;
   public StringParameter fireAlarmStateProperty;
   public StringParameter gasAlarmStateProperty;
   public StringParameter otherAlarmStateProperty;
   public IntegerParameter passEntryStateProperty;

 
    /**
     * Class constructor.
     *
     * @param network     the containing network
     * @param applicationAddress       the application address
     * @param applicationTag the application tag
     * @param objectName     the object's name
     */
    public CBusSecurityApplication(CBusNetwork network, int applicationAddress, String applicationTag, String objectName) {
        // Java runs field initialisers after super() returns, so zonesProperty already exists when
        // it is registered below.
        super(network, applicationAddress, applicationTag, objectName);
        // define properties
        parameters.addParameter(zonesProperty);
    
        // ArmState exposes armState as a raw integer, so an unknown state appears as -1 and a
        // report of level 5 appears as 5.
        armStateProperty=new IntegerParameter("ArmState", "The arm state of this security application", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                armStateProperty.value = armState;
            }
        }, 0, 0, Integer.MAX_VALUE);
        parameters.addParameter(armStateProperty);
    
        // Maps ALARM_OFF to "off", ALARM_ON to "on" and every other value, including the -1
        // unknown, to "unknown"; the tamper, panic and charging parameters below follow the same
        // three-way mapping over their own constants.
        alarmStateProperty=new StringParameter("AlarmState", "The alarm state of the security system", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                switch (alarmState) {
                    case ALARM_OFF:
                        alarmStateProperty.value = "off";
                        break;
                    case ALARM_ON:
                        alarmStateProperty.value = "on";
                        break;
                    default:
                        alarmStateProperty.value = "unknown";
                }
            }
        }, "unknown");
        parameters.addParameter(alarmStateProperty);
    
        tamperStateProperty=new StringParameter("TamperState", "The alarm state of the security system", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                switch (tamperState) {
                    case TAMPER_OFF:
                        tamperStateProperty.value = "off";
                        break;
                    case TAMPER_ON:
                        tamperStateProperty.value = "on";
                        break;
                    default:
                        tamperStateProperty.value = "unknown";
                }
            }
        }, "unknown");
        parameters.addParameter(tamperStateProperty);
    
        panicStateProperty=new StringParameter("PanicState", "The panic state of the security system", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                switch (panicState) {
                    case PANIC_OFF:
                        panicStateProperty.value = "off";
                        break;
                    case PANIC_ON:
                        panicStateProperty.value = "on";
                        break;
                    default:
                        panicStateProperty.value = "unknown";
                }
            }
        }, "unknown");
        parameters.addParameter(panicStateProperty);
    
        chargingStateProperty=new StringParameter("ChargingState", "The battery charging state of the security system", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                switch (chargingState) {
                    case CHARGING_OFF:
                        chargingStateProperty.value = "off";
                        break;
                    case CHARGING_ON:
                        chargingStateProperty.value = "on";
                        break;
                    default:
                        chargingStateProperty.value = "unknown";
                }
            }
        }, "unknown");
        parameters.addParameter(chargingStateProperty);
    
        // MAINS_FAILED (0) is shown as "off", MAINS_RESTORED (0xff) as "on", and anything else as
        // "unknown".
        mainsStateProperty=new StringParameter("MainsState", "The main power state of the security system", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                switch (mainsState) {
                    case MAINS_FAILED:
                        mainsStateProperty.value = "off";
                        break;
                    case MAINS_RESTORED:
                        mainsStateProperty.value = "on";
                        break;
                    default:
                        mainsStateProperty.value = "unknown";
                }
            }
        }, "unknown");
        parameters.addParameter(mainsStateProperty);
    
        // Shows LOW_BATTERY_DETECTED (0) as "detected" and LOW_BATTERY_CORRECTED (1) as
        // "corrected"; here the 0 value means detected, not off.
        lowBatteryStateProperty=new StringParameter("LowBatteryState", "The low battery state of the security system", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                switch (lowBatteryState) {
                    case LOW_BATTERY_DETECTED:
                        lowBatteryStateProperty.value = "detected";
                        break;
                    case LOW_BATTERY_CORRECTED:
                        lowBatteryStateProperty.value = "corrected";
                        break;
                    default:
                        lowBatteryStateProperty.value = "unknown";
                }
            }
        }, "unknown");
        parameters.addParameter(lowBatteryStateProperty);
    
        // The line cut, arm failed, fire, gas and other alarm parameters map their CLEARED (0)
        // value to "cleared", RAISED (1) to "raised" and anything else to "unknown".
        lineCutStateProperty=new StringParameter("LineCutState", "Alarm flag indicating the attached phone line has been cut", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                switch (lineCutState) {
                    case LINE_CUT_CLEARED:
                        lineCutStateProperty.value = "cleared";
                        break;
                    case LINE_CUT_RAISED:
                        lineCutStateProperty.value = "raised";
                        break;
                    default:
                        lineCutStateProperty.value = "unknown";
                }
            }
        }, "unknown");
        parameters.addParameter(lineCutStateProperty);
    
        armFailedStateProperty=new StringParameter("ArmFailedState", "Alarm flag indicating that the security system failed to arm", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                switch (armFailedState) {
                    case ARM_FAILED_CLEARED:
                        armFailedStateProperty.value = "cleared";
                        break;
                    case ARM_FAILED_RAISED:
                        armFailedStateProperty.value = "raised";
                        break;
                    default:
                        armFailedStateProperty.value = "unknown";
                }
            }
        }, "unknown");
        parameters.addParameter(armFailedStateProperty);
    
        fireAlarmStateProperty=new StringParameter("FireAlarmState", "Alarm flag indicating that a fire has been detected", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                switch (fireAlarmState) {
                    case FIRE_CLEARED:
                        fireAlarmStateProperty.value = "cleared";
                        break;
                    case FIRE_RAISED:
                        fireAlarmStateProperty.value = "raised";
                        break;
                    default:
                        fireAlarmStateProperty.value = "unknown";
                }
            }
        }, "unknown");
        parameters.addParameter(fireAlarmStateProperty);
    
        gasAlarmStateProperty=new StringParameter("GasAlarmState", "An alarm flag indicating that the presence of gas has been detected", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                switch (gasAlarmState) {
                    case GAS_CLEARED:
                        gasAlarmStateProperty.value = "cleared";
                        break;
                    case GAS_RAISED:
                        gasAlarmStateProperty.value = "raised";
                        break;
                    default:
                        gasAlarmStateProperty.value = "unknown";
                }
            }
        }, "unknown");
        parameters.addParameter(gasAlarmStateProperty);
    
        otherAlarmStateProperty=new StringParameter("OtherAlarmState", "An alarm flag indicating that a special alarm condition has been detected", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                switch (otherAlarmState) {
                    case OTHER_CLEARED:
                        otherAlarmStateProperty.value = "cleared";
                        break;
                    case OTHER_RAISED:
                        otherAlarmStateProperty.value = "raised";
                        break;
                    default:
                        otherAlarmStateProperty.value = "unknown";
                }
            }
        }, "unknown");
        parameters.addParameter(otherAlarmStateProperty);
    
        // Exposes passEntryState unchanged: 1..4 after a password_entry_status report, -1 before
        // one or after a reset.
        passEntryStateProperty=new IntegerParameter("PassEntryState", "The pass entry state of this security application", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                passEntryStateProperty.value = passEntryState;
            }
        }, 0, 0, Integer.MAX_VALUE);
        parameters.addParameter(passEntryStateProperty);
    
        // Takes the network's current state as this application's starting state, after every
        // parameter has been registered.
        setState(network.getState());
    }

    /**
     * Return a comma-separated list of the zones that belong to this application.
     */
    public final String getGroupList() {
        // Scans every slot from 0 to maxZone and appends each present zone number followed by a
        // comma; for zones 2 and 9 this builds "2,9," before the trailing comma is trimmed.
        String zoneList = "";
        for (int p = 0; p <= maxZone; ++p) {
            if (zones[p] != null) zoneList += Integer.toString(p) + ",";
        }
        // remove trailing comma
        if (zoneList.length() > 1) return zoneList.substring(0, zoneList.length() - 1);
        // Reached only when the list is empty, returning ""; a single zone such as "7," has length
        // 2 and is trimmed to "7" above.
        return zoneList;
    }

    /**
     * Resolve an address, specified in <code>objectAddress</code>, into zero or more zones which belong to
     * this application.
     * <p/>
     * The wildcard address "*" is resolved into every existing zone; a zone number is resolved to precisely zero or
     * one zone.  If the zone does not yet exist, it is created when <code>createFlag</code> is set.
     *
     * @param objectAddress the address string of the object
     * @param objectList  a collection of resolved object references
     * @param createFlag    true: create the object if it does not yet exist
     * @param options       modifying options (or blank)
     * @throws com.brinono.cgate.sys.AddressParseException
     *          invalid zone address, or creation requested for a wildcard address
     */
    @Override
    public final void handleAddress(String objectAddress, ParsedArgs objectList, boolean createFlag, String options) throws AddressParseException {
        // The wildcard resolves to every zone currently in the array, in ascending order, and adds
        // nothing when no zone exists.
        if (objectAddress.equals("*")) {
            // Creation is refused for the wildcard because it names no single zone; the check runs
            // before any zone is added to objectList.
            if (createFlag) throw new CanNotCreateException();
            for (int p = minZone; p <= maxZone; ++p) {
                if (zones[p] != null) objectList.add(zones[p]);
            }
            return;
        }
        int address;
        try {
            // Parses the address with bounds minZone..maxZone; a NumberFormatException from the
            // resolver is reported as an invalid zone address.
            address = AddressResolver.parseNumberInRange(objectAddress, minZone, maxZone);
        } catch (NumberFormatException e) {
            throw new AddressSyntaxException("Invalid zone address");
        }
        // An existing zone is added; a missing zone is created only when createFlag is set, and
        // otherwise nothing is added and no exception is raised, so the address resolves to zero
        // zones.
        if (zones[address] != null) {
            objectList.add(zones[address]);
        } else if (createFlag) {
            // setAddress returns false for an out-of-range address or a zone already present, and
            // that refusal is reported as an invalid zone address.
            if (!setAddress(address)) throw new AddressSyntaxException("Invalid zone address");
            objectList.add(zones[address]);
        }
    }

    /**
     * Start the security application system.
     */
    @Override
    public final boolean sync() {
        // Marks the application with state 3 and reports success without sending anything or
        // touching the state fields, unlike close and markFailed.
        setState(3);
        return true;
    }

    /**
     * Stop the security application system
     */
    @Override
    public final void close() {
        // State fields are cleared before the state changes, so anything reading the parameters
        // after the change sees "unknown" or -1.
        resetStates();
        setState(4);
    }

    /**
     * Reset the security application system.
     */
    @Override
    public final void markFailed() {
        // Same sequence as close, ending in state 2 instead of 4.
        resetStates();
        setState(2);
    }

    /**
     * Sets all thirteen application-level state fields back to their -1 unknown values; zones in
     * the array are left in place with their own state untouched.
     */
    private void resetStates() {
        armState = ARM_UNKNOWN;
        tamperState = TAMPER_UNKNOWN;
        panicState = PANIC_UNKNOWN;
        alarmState = ALARM_UNKNOWN;
        passEntryState = PASS_UNKNOWN;
        chargingState = CHARGING_UNKNOWN;
        lowBatteryState = LOW_BATTERY_UNKNOWN;
        lineCutState = LINE_CUT_UNKNOWN;
        armFailedState = ARM_FAILED_UNKNOWN;
        fireAlarmState = FIRE_UNKNOWN;
        gasAlarmState = GAS_UNKNOWN;
        otherAlarmState = OTHER_UNKNOWN;
        mainsState = MAINS_UNKNOWN;
    }

    /**
     * Return the application handler for a particular zone.
     *
     * @param address the zone's address
     * @return the <code>ApplicationHandler</code> for the zone, or null if the address is out of range
     */
    @Override
    public final ApplicationHandler getItem(int address) {
        // Returns null for numbers outside 1..127 and also for a valid number whose zone has not
        // been created; this lookup never creates a zone.
        if ((address < minZone) || (address > maxZone)) return null;
        return zones[address];
    }

    /**
     * Create the zone at the given address.
     *
     * @return true if the zone was created, false if the address is out of range or the zone already exists
     */
    public final synchronized boolean setAddress(int address) {
        // Being synchronized, two calls through this method on the same application cannot both
        // create a zone at one address: the second sees it present and returns false.
        if ((address < minZone) || (address > maxZone)) return false;
        if (zones[address] != null) return false;
        zones[address] = new SecurityZone(address, this);
        return true;
    }

    /**
     * Log the current state and pass the reset on to every zone.
     */
    @Override
    public final void onReset() {
        // Logs the application's state name, then forwards onReset to each existing zone from 1
        // upward; missing zones are skipped.
        Log.logEvent(3, 701, settings, "state=" + getStateName());
        for (int z = minZone; z <= maxZone; ++z) {
            if (zones[z] != null) zones[z].onReset();
        }
    }

    /**
     * Parse the specified response.
     * <p/>
     * Parse and handle the specified network SAL response.  Return true if the request was handled, otherwise return
     * false (the request cannot be handled so the caller should keep looking).
     *
     * @param contextList an array of pending commands
     * @param response    the relevant SAL message text
     * @param source      the ID of the responding network object (e.g. PCI or CNI)
     * @return true if the response is handled, false if it cannot be recognised as suitable for this object
     */
    @Override
    public final boolean handleResponse(String response, int source, CommandContext2[] contextList) {
        // length counts the hex characters of the whole response, which may hold several SAL
        // commands back to back; offset moves from one command to the next, and the cursor hands
        // out the pending contexts in order as commands consume them.
        int length = response.length();
        int offset = 0;
        CommandCursor index = new CommandCursor(contextList);
        // At least two bytes (four hex characters) must remain to read a command's first byte and
        // selector; with a 10-character response and offset 8, 8 > 6 ends the loop and the last
        // two characters are ignored.
        while (offset <= (length - 4)) {
            //
            // Parse the next SAL command
            //
            int requestAddress;
            int length2;
            try {
                // The first byte drives both the command's length and, in each parse method, which
                // variant of the command was sent; a non-hex byte abandons the whole response.
                length2 = PendingCommand.parseHexByte(response.substring(offset, offset + 2));
            } catch (NumberFormatException e1) {
                Log.logEvent(4, 824, this.settings, "bad SAL response: " + response);
                return false;
            }
            // get the responding address and length
            int responseAddress = PendingCommand.getAddressLow(length2);
            // The value getAddressLow derives from the first byte is treated as the count of bytes
            // after it, so the command spans 2 + 2 × count characters; a count of 1 gives 4
            // characters, a count of 4 gives 10.
            int length3 = 2 + (2 * responseAddress);
            // A zero count, or a command that would run past the end of the response, makes the
            // response unusable and stops parsing.
            if ((responseAddress < 1) || (offset + length3) > length) {
                Log.logEvent(4, 824, this.settings, "unknown response: " + response);
                return false;
            }

            int selector2;
            String details;
            boolean relayedOnly = false;
            String eventName = null;
            try {
                selector2 = PendingCommand.parseHexByte(response.substring(offset + 2, offset + 4));
                // The second byte selects the command; masking with 0xff keeps it in 0..255 for
                // the switch.
                requestAddress = selector2 & 0xff;
                eventName = null;
                details = "";     // for logging
                // sal is this command alone, so the parse methods index from its start: characters
                // 0-1 are the first byte, 2-3 the selector and 4-5 the first data byte.
                String sal = response.substring(offset, offset + length3);
                switch (requestAddress) {
                    case 0x80:   // system_arm
                        eventName = "system_arm";
                        details = parseArmState(length2, sal);
                        break;

                    case 0x81:   // exit_delay_started
                        eventName = "exit_delay_started";
                        details = parseExitDelay(length2, sal);
                        break;

                    case 0x82:   // entry_delay_started
                        eventName = "entry_delay_started";
                        details = parseEntryDelay(length2, sal);
                        break;

                    case 0x83:   // alarm
                        // For alarm, tamper, panic, low battery and mains, the parse method
                        // returns the event name itself, since the name depends on the command
                        // byte, and details stay empty.
                        eventName = parseAlarmState(length2, sal);
                        break;

                    case 0x84:   // tamper
                        eventName = parseTamperState(length2, sal);
                        break;

                    case 0x85:   // panic
                        eventName = parsePanicState(length2, sal);
                        break;

                    // These selectors carry a zone number and are handled by that zone; eventName
                    // stays null so no event is broadcast here, and the zone receives the next
                    // cursor context instead.
                    case 0x86:
                    case 0x87:
                    case 0x88:
                    case 0x89:
                    case 0x8a:
                    case 0xa7:
                    case 0x8d:
                        // handled by the zone
                        eventName = null;
                        handleZoneResponse(length2, requestAddress, sal, source, index.next());
                        break;

                    case 0x8b:   // low_battery
                        eventName = parseLowBatteryState(length2, sal);
                        break;

                    case 0x8c:   // battery_charging
                        eventName = "battery_charging";
                        details = parseChargingState(length2, sal);
                        break;

                    case 0x8e:   // status_report_1
                        eventName = "status_report_1";
                        details = parseStatusReport1(length2, sal);
                        break;

                    case 0x8f:   // status_report_2
                        eventName = "status_report_2";
                        details = parseStatusReport2(length2, sal);
                        break;

                    case 0x90:   // password_entry_status
                        eventName = "password_entry_status";
                        details = parsePasswordEntry(length2, sal);
                        break;

                    case 0x91:   // mains
                        eventName = parseMainsState(length2, sal);
                        break;

                    // parseZoneAlarm returns an event name only for zone 0 and otherwise reports
                    // to the zone itself, returning null so no event is broadcast here.
                    case 0x92:
                        eventName = parseZoneAlarm(length2, sal, source, index);
                        break;

                    case 0x93:   // current alarm type
                        eventName = "current_alarm_type";
                        details = parseCurrentAlarmType(length2, sal);
                        break;

                    case 0x94:   // line_cut_alarm
                        eventName = "line_cut_alarm";
                        details = parseLineCutAlarm(length2, sal);
                        break;

                    case 0x95:   // arm_failed
                        eventName = "arm_failed";
                        details = parseArmFailedAlarm(length2, sal);
                        break;

                    case 0x96:   // fire_alarm
                        eventName = "fire_alarm";
                        details = parseFireAlarm(length2, sal);
                        break;

                    case 0x97:   // gas_alarm
                        eventName = "gas_alarm";
                        details = parseGasAlarm(length2, sal);
                        break;

                    case 0x98:   // other_alarm
                        eventName = "other_alarm";
                        details = parseOtherAlarm(length2, sal);
                        break;

                    // Selectors 0xa0 to 0xa6 set relayedOnly, which is passed to
                    // EventBus.broadcastEntry with the event; 0xa0 and 0xa1 share one handler that
                    // turns the selector into request number 1 or 2.
                    case 0xa1:
                    case 0xa0:   // status_request
                        relayedOnly = true;
                        eventName = "status_request";
                        details = parseStatusRequest(requestAddress, length2, sal);
                        break;
                    case 0xa2:   // arm
                        relayedOnly = true;
                        eventName = "arm";
                        details = parseArmMode(length2, sal);
                        break;

                    case 0xa3:   // tamper
                        relayedOnly = true;
                        eventName = "tamper";
                        details = parseTamper(length2, sal);
                        break;

                    case 0xa4:   // raise_alarm
                        relayedOnly = true;
                        eventName = parseRaiseAlarm(length2, sal);
                        break;

                    case 0xa5:   // emulate_keypad
                        relayedOnly = true;
                        eventName = "emulate_keypad";
                        details = parseEmulateKeypad(length2, sal);
                        break;

                    case 0xa6:   // display_message
                        relayedOnly = true;
                        eventName = "display_message";
                        details = parseDisplayMessage(length2, responseAddress, sal);
                        break;

                    // An unrecognised selector stops the whole response, so any commands after it
                    // are not parsed and the caller is told to keep looking.
                    default:
                        Log.logEvent(4, 824, this.settings, "unknown SAL command: " + response);
                        return false;
                }

                // send event
                String logDetails = details;
                // The leading space is added only to the logged text; the broadcast receives
                // details without it, and an empty details string adds nothing.
                if (details.length() > 0) logDetails = " " + logDetails;
                if (eventName != null) {
                    // describeCurrent is read before next() advances the cursor; a command takes a
                    // context either here or inside the zone handling above, never both.
                    logInfo(eventName + logDetails + " sourceUnit=" + Integer.toString(source) + index.describeCurrent());
                    EventBus.broadcastEntry(relayedOnly, getShortName(), eventName, this.settings, details, source, index.next());
                }
            } catch (NumberFormatException e1) {
                Log.logEvent(4, 824, this.settings, "bad SAL response: " + response);
                return false;
            } catch (SALParameterRangeException e1) {
                Log.logEvent(4, 824, this.settings, "bad SAL parameter: " + response + " - " + e1.getMessage());
            } catch (Exception e) {
                Log.logEvent(4, 824, this.settings, "bad SAL response: " + response + " - " + e.getMessage());
                return false;
            }
            // Reached after a handled command or a logged range error, so a bad parameter skips
            // just that command.
            offset += length3;
        }
        // True once every complete command was consumed, even if some were skipped for range
        // errors.
        return true;
    }

    /**
     * Command byte 0x01 means arm level 0 with no data byte; 0x7a carries the level in the first
     * data byte, limited to 0..127.
     */
    private String parseArmState(int length, String sal) throws Exception {
        int newState = ZONE_OFF;
        switch (length) {
            case 0x01:   // arm
                newState = ZONE_OFF;
                break;
            case 0x7a:
                try {
                    newState = parseHexInRange(sal.substring(4, 6), ZONE_OFF, MAX_ZONE_STATE);
                } catch (NumberFormatException e) {
                    armState = ARM_UNKNOWN;
                    throw new SALParameterRangeException("Arm state out of range");
                }
                break;
            default:
                throw new UnknownSALCommandException("Unknown command " + sal);
        }
        armState = newState;
        // Level 0 resets every zone's state through deactivateZones, whether it came from the
        // short 0x01 form or from a data byte of 0.
        if (armState == ZONE_OFF) {
            deactivateZones();
        }
        // The level is returned as decimal text for the event details, for example "3" for data
        // byte 03.
        return Integer.toString(newState);
    }

    /**
     * This calls each zone's resetState(), not onReset(), and keeps the zones in the array.
     */
    private void deactivateZones() {
        for (int zone = minZone; zone <= maxZone; ++zone) {
            if (zones[zone] != null) {
                zones[zone].resetState();
            }
        }
    }

    /**
     * Accepts only command byte 0x09, which carries no data, so the event details are empty;
     * parseEntryDelay below has the same rule.
     */
    private static String parseExitDelay(int length, String sal) throws Exception {
        switch (length) {
            case 0x09:
                return "";
            default:
                throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    private static String parseEntryDelay(int length, String sal) throws Exception {
        switch (length) {
            case 0x09:
                return "";
            default:
                throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    /**
     * Command byte 0x01 reports the alarm off and 0x79 reports it on; any other byte first sets
     * the field to unknown and then throws, so the parameter reads "unknown" while handleResponse
     * abandons the response. The tamper, panic, line cut, arm failed, fire, gas and other alarm
     * parsers below follow this pattern with their own event names.
     */
    private String parseAlarmState(int length, String sal) throws Exception {
        switch (length) {
            case 0x01:   // off
                alarmState = ALARM_OFF;
                return "alarm_off";
            case 0x79:   // on
                alarmState = ALARM_ON;
                return "alarm_on";
            default:
                alarmState = ALARM_UNKNOWN;
                throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    private String parseTamperState(int length, String sal) throws Exception {
        switch (length) {
            case 0x01:   // off
                tamperState = TAMPER_OFF;
                return "tamper_off";
            case 0x79:   // on
                tamperState = TAMPER_ON;
                return "tamper_on";
            default:
                tamperState = TAMPER_UNKNOWN;
                throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    private String parsePanicState(int length, String sal) throws Exception {
        switch (length) {
            case 0x01:   // off
                panicState = PANIC_OFF;
                return "panic_cleared";
            case 0x79:   // on
                panicState = PANIC_ON;
                return "panic_activated";
            default:
                panicState = PANIC_UNKNOWN;
                throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    /**
     * Here 0x01 means corrected and 0x79 means detected, stored as 1 and 0 respectively.
     */
    private String parseLowBatteryState(int length, String sal) throws Exception {
        switch (length) {
            case 0x01:   // corrected
                lowBatteryState = LOW_BATTERY_CORRECTED;
                return "low_battery_corrected";
            case 0x79:   // detected
                lowBatteryState = LOW_BATTERY_DETECTED;
                return "low_battery_detected";
            default:
                lowBatteryState = LOW_BATTERY_UNKNOWN;
                throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    /**
     * Only command byte 0x0a is accepted; its data byte must be exactly 0x00 (stopped) or 0xff
     * (started).
     */
    private String parseChargingState(int length, String sal) throws Exception {
        switch (length) {
            case 0x0a:   
				// This local shadows the field of the same name, so the field is written through
				// this.chargingState.
				int chargingState = parseHexInRange(sal.substring(4, 6), CHARGING_OFF, CHARGING_ON);
				switch (chargingState) {
				    case CHARGING_OFF:
				        this.chargingState = CHARGING_OFF;
				        return "stopped";
				    case CHARGING_ON:
				        this.chargingState = CHARGING_ON;
				        return "started";
				    default:
				        // Any other data byte, such as 0x01, leaves the field unchanged and raises
				        // a range error, which handleResponse only logs.
				        throw new SALParameterRangeException("bad charging state");
				}
			default: {
                this.chargingState = CHARGING_UNKNOWN;
                throw new UnknownSALCommandException("Unknown command " + sal);
            }
        }
    }

    // This function doesn't store the state anywhere
    private static String parseCurrentAlarmType(int length, String sal) throws Exception {
        // Accepts command byte 0x0a with a data byte in 0..0xfe and returns it as decimal text.
        switch (length) {
            case 0x0a:   
				try {
					int alarmType = parseHexInRange(sal.substring(4, 6), ALARM_OFF, ALARM_ON - 1);
					return Integer.toString(alarmType);
				} catch (Exception e) {
					throw new SALParameterRangeException("bad charging state");
				}
			default:
				throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    private String parseLineCutAlarm(int length, String sal) throws Exception {
        switch (length) {
            case 0x01:
                lineCutState = LINE_CUT_CLEARED;
                return "line_cut_alarm_cleared";
            case 0x79:
                lineCutState = LINE_CUT_RAISED;
                return "line_cut_alarm_raised";
            default:
                lineCutState = LINE_CUT_UNKNOWN;
                throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    private String parseArmFailedAlarm(int length, String sal) throws Exception {
        switch (length) {
            case 0x01:
                armFailedState = ARM_FAILED_CLEARED;
                return "arm_failed_cleared";
            case 0x79:
                armFailedState = ARM_FAILED_RAISED;
                return "arm_failed_raised";
            default:
                armFailedState = ARM_FAILED_UNKNOWN;
                throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    private String parseFireAlarm(int length, String sal) throws Exception {
        switch (length) {
            case 0x01:
                fireAlarmState = FIRE_CLEARED;
                return "fire_alarm_cleared";
            case 0x79:
                fireAlarmState = FIRE_RAISED;
                return "fire_alarm_raised";
            default:
                fireAlarmState = FIRE_UNKNOWN;
                throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    private String parseGasAlarm(int length, String sal) throws Exception {
        switch (length) {
            case 0x01:
                gasAlarmState = GAS_CLEARED;
                return "gas_alarm_cleared";
            case 0x79:
                gasAlarmState = GAS_RAISED;
                return "gas_alarm_raised";
            default:
                gasAlarmState = GAS_UNKNOWN;
                throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    private String parseOtherAlarm(int length, String sal) throws Exception {
        switch (length) {
            case 0x01:
                otherAlarmState = OTHER_CLEARED;
                return "other_alarm_cleared";
            case 0x79:
                otherAlarmState = OTHER_RAISED;
                return "other_alarm_raised";
            default:
                otherAlarmState = OTHER_UNKNOWN;
                throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    /**
     * Status report 1 (command byte 0xac) carries the arm level, a tamper byte, a panic byte, then
     * eight bytes of packed zone states for zones 1 to 32.
     */
    private String parseStatusReport1(int length, String sal) throws Exception {
        switch (length) {
            case 0xac:   
                int newArmState = parseHexInRange(sal.substring(4, 6), ZONE_OFF, MAX_ZONE_STATE);

				int newTamperState;
                // Tamper and panic bytes must each be exactly 0x00 or 0xff; any other value is a
                // range error raised before any field or zone has been changed.
                int tamperState = parseHexInRange(sal.substring(6, 8), TAMPER_OFF, TAMPER_ON);
				switch (tamperState) {
				    case TAMPER_OFF:
				        newTamperState = TAMPER_OFF;
				        break;
				    case TAMPER_ON:
				        newTamperState = TAMPER_ON;
				        break;
				    default:
				        throw new SALParameterRangeException("bad tamper state");
				}

                int newPanicState;
				int panicState = parseHexInRange(sal.substring(8, 10), PANIC_OFF, PANIC_ON);
				switch (panicState) {
					case PANIC_OFF:
						newPanicState = PANIC_OFF;
						break;
					case PANIC_ON:
						newPanicState = PANIC_ON;
						break;
					default:
						throw new SALParameterRangeException("bad panic state");
				}

                // Details list the arm level, tamper and panic as decimals followed by 32 zone
                // states, for example "1 0 255 3 0 ...".
                String details = Integer.toString(newArmState) + " " + Integer.toString(newTamperState) + " " + Integer.toString(newPanicState);
                // Byte i covers zones 4i+1 to 4i+4: data starts at character 10, so i = 0 reads
                // characters 10-11 for zones 1-4 and i = 7 reads 24-25 for zones 29-32.
                for (int i = 0; i < 8; ++i) {
                    details += decodeZoneStates(i * 4, sal.substring(10 + (i * 2), 12 + (i * 2)));
                }
                // Now that no Exception can be thrown, I can set the states
                armState = newArmState;
                this.tamperState = newTamperState;
                this.panicState = newPanicState;
                return details;
            default:
                throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    /**
     * Status report 2 (command byte 0xad) carries twelve packed bytes starting at character 4,
     * covering zones 33 to 80: byte i covers zones 33+4i to 36+4i, so i = 11 gives zones 77-80.
     */
    private String parseStatusReport2(int length, String sal) throws Exception {
        switch (length) {
            case 0xad:   
                String details = "";
                for (int i = 0; i < 12; ++i) {
                    details += decodeZoneStates(32 + (i * 4), sal.substring(4 + (i * 2), 6 + (i * 2)));
                }
                return details;
            default:
                throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    /**
     * Decode one status byte holding the 2-bit states of four consecutive zones, highest bits first.
     */
    private String decodeZoneStates(int zone, String zoneState) throws Exception {
        String details = "";
        // Any two hex characters are accepted here, since the bounds span the whole int range.
        int zone2 = parseHexInRange(zoneState, Integer.MIN_VALUE, Integer.MAX_VALUE);
        for (int shift = 6, i = 1; shift >= 0; shift -= 2, ++i) {
            int next = zone + i;
            // Each pass masks two bits and shifts them down; byte 0xE4 (11100100) yields states 3,
            // 2, 1, 0 for zones zone+1 to zone+4, appended as " 3 2 1 0".
            int state = (zone2 & (3 << shift)) >>> shift;
            setZoneState(next, state);
            details += " " + Integer.toString(state);
        }
        return details;
    }

    private void setZoneState(int zone, int state) throws Exception {
        // The zone is created on demand, so every status report brings zones 1 to 32 or 33 to 80
        // into the array and therefore into the Zones list.
        SecurityZone zone2 = getOrCreateZone(zone);
        if (zone2 != null) zone2.setState2(state);

    }

    /**
     * Accepts command byte 0x0a with a data byte of 1 to 4, stores it in passEntryState and
     * returns it as decimal text; a rejected byte propagates to handleResponse.
     */
    private String parsePasswordEntry(int length, String sal) throws Exception {
        switch (length) {
            case 0x0a:   
                int passwordEntryState = 0;
				passwordEntryState = parseHexInRange(sal.substring(4, 6), 1, 4);
                this.passEntryState = passwordEntryState;
                return Integer.toString(passwordEntryState);
            default:
                throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    /**
     * Here 0x01 means mains restored (stored as 0xff) and 0x79 means mains failure (stored as 0);
     * other bytes set the field to unknown and throw.
     */
    private String parseMainsState(int length, String sal) throws Exception {
        switch (length) {
            case 0x01:   // mains restored
                mainsState = MAINS_RESTORED;
                return "mains_restored";
            case 0x79:   // mains failure
                mainsState = MAINS_FAILED;
                return "mains_failure";
            default:
                mainsState = MAINS_UNKNOWN;
                throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    /**
     * Command byte 0x0a carries a zone number 0..127 in its data byte.
     */
    private String parseZoneAlarm(int length, String sal, int source, CommandCursor index) throws Exception {
        switch (length) {
            case 0x0a:   
				int zone = parseHexInRange(sal.substring(4, 6), ZONE_OFF, maxZone);
				// zone 0 reports that the system is ready to arm
				if (zone == 0) {
					// Returned as the event name, so handleResponse broadcasts arm_ready with
					// empty details and takes the cursor context itself.
					return "arm_ready";
				}
				// Any other zone is created if needed and told it is not ready to arm, using the
				// next cursor context; null is returned so handleResponse broadcasts nothing
				// further.
				SecurityZone zone2 = getOrCreateZone(zone);
				if (zone2 != null) {
					zone2.reportArmNotReady(source, index.next());
				}
                return null;

			default:
				throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    /**
     * Accepts command byte 0x09; selector 0xa0 gives "1" and 0xa1 gives "2", the same report
     * numbers requestStatus sends.
     */
    private static String parseStatusRequest(int requestAddress, int length, String sal) throws Exception {
        switch (length) {
            case 0x09:
                return Integer.toString(requestAddress + 1 - 0xa0);
            default:
                throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    private static String parseArmMode(int length, String sal) throws Exception {
        switch (length) {
            case 0x0a:

				int armState;
				// The data byte must fall in 1..0xff and then match one of the five named modes; a
				// byte from 5 through 0xfe is a range error.
				armState = parseHexInRange(sal.substring(4, 6), ARM_MODE_ONE, ARM_MODE_HIGHEST);
                switch (armState) {
                    case ARM_MODE_AWAY:
                        return "away";
                    case ARM_MODE_NIGHT:
                        return "night";
                    case ARM_MODE_DAY:
                        return "day";
                    case ARM_MODE_VACATION:
                        return "vacation";
                    case ARM_MODE_HIGHEST:
                        return "highest";
                    default:
                        throw new SALParameterRangeException("bad arm mode");
                }
			default:
				throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    /**
     * 0x01 maps to "drop" and 0x79 to "raise", the same words setTamperMode accepts.
     */
    private static String parseTamper(int length, String sal) throws Exception {
        switch (length) {
            case 0x01:
                return "drop";
            case 0x79:
                return "raise";
            default:
                throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    /**
     * Only command byte 0x79 is valid, yielding the event name raise_alarm.
     */
    private static String parseRaiseAlarm(int length, String sal) throws Exception {
        switch (length) {
            case 0x79:
                return "raise_alarm";
            default:
                throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    /**
     * Accepts command byte 0x0a and reports the data byte, read by readByte with the label Key, as
     * decimal text.
     */
    private String parseEmulateKeypad(int length, String sal) throws Exception {
        switch (length) {
            case 0x0a:   
				return Integer.toString(readByte(sal.substring(4, 6), "Key"));
			default:
				throw new UnknownSALCommandException("Unknown command " + sal);
        }
    }

    /**
     * Requires a byte count of 1 to 19 and a command byte whose top three bits are all set.
     */
    private static String parseDisplayMessage(int length, int responseAddress, String sal) throws Exception {
        if ((responseAddress < 1) || (responseAddress > 19) || ((length & 0xe0) != 0xe0)) {
            throw new UnknownSALCommandException("Unknown command " + sal);
        }
        // Message bytes run from character 4 to the end of the command, so a byte count of 3 gives
        // characters 4-7, two bytes, which escapeHex turns into the event details.
        return escapeHex(sal.substring(4, 2 + (responseAddress * 2)));
    }

    /**
     * The data byte names the zone, 1..127; a rejected zone becomes a range error, so
     * handleResponse logs it and continues.
     */
    private void handleZoneResponse(int length, int requestAddress, String sal, int source, CommandContext2 index) throws Exception {
        int id;
        try {
            id = parseHexInRange(sal.substring(4, 6), minZone, maxZone);
        } catch (NumberFormatException e) {
            throw new SALParameterRangeException("bad zone value");
        }
        // The zone is created if missing and then decodes the command itself, receiving the
        // command byte, the selector, the source and the cursor context taken by handleResponse.
        SecurityZone zone = getOrCreateZone(id);
        zone.handleSalEvent(length, requestAddress, sal, source, index);

    }

    /**
     * No range check: zoneId must be 0..127 or the array access throws
     * ArrayIndexOutOfBoundsException; callers here pass only zone numbers 1..127.
     */
    public final SecurityZone getOrCreateZone(int zoneId) {
        SecurityZone zone = zones[zoneId];
        if (zone == null) {
            zone = new SecurityZone(zoneId, this);
            zones[zoneId] = zone;
        }
        return zone;
    }

    /**
     * Return the number of zones in this application.
     */
    @Override
    public final int getTimeout() {
        // Returns zoneCount, 127 as initialised, regardless of how many zones have been created.
        return zoneCount;
    }

    /**
     * Request status report 1 or 2
     */
    public final void requestStatus(int request, CommandContext2 mute) throws MethodException {
        // Only status reports 1 and 2 exist; any other number is refused before a command is
        // built.
        if ((request < 1) || (request > 2)) {
            throw new MethodException("bad status number");
        }
        // Create a status request command.
        CBusSecurityStatusRequestCommand trigger = new CBusSecurityStatusRequestCommand(mute);
        // The command is bound to this network and filled with this application's address and the
        // report number before it is sent.
        trigger.network = network;
        trigger.statusRequest(address, request);

        // Pass it off to the wire, reporting the error if it fails.
        try {
            trigger.send();
        } catch (CBusCommandException e) {
            // The failure is reported through the command exception first, then rethrown as a
            // MethodException carrying the same message; the other sending methods below handle
            // failures the same way.
            e.report();
            throw new MethodException(e.getMessage());
        }
    }

    /**
     * Set the arm mode
     */
    public final void setArmMode(String mode, CommandContext2 mute) throws MethodException {
        int armMode = ARM_MODE_ONE;
        // Mode names are matched case-insensitively, so "Away" selects ARM_MODE_AWAY; a null mode
        // throws NullPointerException from toLowerCase.
        mode = mode.toLowerCase();
        if (mode.equals("away")) {
            armMode = ARM_MODE_AWAY;
        } else if (mode.equals("night")) {
            armMode = ARM_MODE_NIGHT;
        } else if (mode.equals("day")) {
            armMode = ARM_MODE_DAY;
        } else if (mode.equals("vacation")) {
            armMode = ARM_MODE_VACATION;
        } else if (mode.equals("highest")) {
            armMode = ARM_MODE_HIGHEST;
        } else {
            // Unrecognised names are rejected before any command is built, so the initial
            // ARM_MODE_ONE is never sent for them.
            throw new MethodParameterException("bad arm mode");
        }

        // Create a arm command.
        CBusSecurityArmSystemCommand trigger = new CBusSecurityArmSystemCommand(mute);
        trigger.network = network;
        trigger.armSystem(address, armMode);

        // Pass it off to the wire, reporting the error if it fails.
        try {
            trigger.send();
        } catch (CBusCommandException e) {
            e.report();
            throw new MethodException(e.getMessage());
        }

    }

    /**
     * Set the tamper state
     */
    public final void setTamperMode(String tamperMode, CommandContext2 mute) throws MethodException {
        boolean state = false;

        // Only raise (true) and drop (false) are accepted, ignoring case.
        tamperMode = tamperMode.toLowerCase();
        if (tamperMode.equals("raise")) {
            state = true;
        } else if (tamperMode.equals("drop")) {
            state = false;
        } else {
            throw new MethodParameterException("bad tamper mode");
        }

        // Create a tamper send command.
        CBusSecurityTamperCommand trigger = new CBusSecurityTamperCommand(mute);
        trigger.network = network;
        trigger.tamper(address, state);

        // Pass it off to the wire, reporting the error if it fails.
        try {
            trigger.send();
        } catch (CBusCommandException e) {
            e.report();
            throw new MethodException(e.getMessage());
        }
    }

    /**
     * Raise the current alarm
     */
    public final void raiseAlarm(CommandContext2 mute) throws MethodException {
        // Create a raise alarm command.
        CBusSecurityRaiseAlarmCommand trigger = new CBusSecurityRaiseAlarmCommand(mute);
        trigger.network = network;
        // The raise-alarm command takes only the application address, set through waitMillis.
        trigger.waitMillis(address);

        // Pass it off to the wire, reporting the error if it fails.
        try {
            trigger.send();
        } catch (CBusCommandException e) {
            e.report();
            throw new MethodException(e.getMessage());
        }
    }

    /**
     * Emulate keypad pressing
     */
    public final void emulateKeypad(int key, CommandContext2 mute) throws MethodException {
        String text = null;
        try {
            // The key is formatted by toHexByte; a formatting failure becomes a parameter error.
            text = PendingCommand.toHexByte(key);
        } catch (Exception e) {
            throw new MethodParameterException(e.getMessage());
        }

        // Whatever toHexByte returns must be exactly two characters, the single data byte the
        // command carries.
        if (text == null || text.length() != 2) {
            throw new MethodParameterException("Bad key value");
        }
        // Create an emulate keypad command.
        CBusSecurityEmulateKeypadCommand trigger = new CBusSecurityEmulateKeypadCommand(mute);
        trigger.network = network;
        // The command is filled through logOutput with the application address and the
        // two-character key text.
        trigger.logOutput(address, text);

        // Pass it off to the wire, reporting the error if it fails.
        try {
            trigger.send();
        } catch (CBusCommandException e) {
            e.report();
            throw new MethodException(e.getMessage());
        }
    }

    /**
     * Display a message
     */
    public final void displayMessage(String text, CommandContext2 mute) throws MethodException {
        try {
            // The message text is unescaped first, so the length limit below applies to the
            // unescaped result.
            text = unescapeHex(text);
        } catch (Exception e) {
            throw new MethodParameterException(e.getMessage());
        }

        // More than 34 characters (2 × 17) is refused, as is a null result from unescapeHex.
        if (text == null || text.length() > (2 * 17)) {
            throw new MethodParameterException("Message too long");
        }
        // Create a display message command.
        CBusSecurityDisplayMessageCommand trigger = new CBusSecurityDisplayMessageCommand(mute);
        trigger.network = network;
        trigger.logOutput(address, text);

        // Pass it off to the wire, reporting the error if it fails.
        try {
            trigger.send();
        } catch (CBusCommandException e) {
            e.report();
            throw new MethodException(e.getMessage());
        }
    }
}

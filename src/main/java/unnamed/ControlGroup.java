/*
 * Acts on a list of member address strings as a single named object. Members are re-resolved
 * through AddressResolver on every operation, so membership is by name and follows whatever the
 * names point to at that moment. In power mode it totals the power of terminal members. In level
 * mode it switches or ramps group members, and its On, Off and Ramp exposed methods call those
 * operations with ignoreInvalid false. Any member that fails to resolve or has the wrong type sets
 * the invalid flag, which then blocks level operations.
 */
package unnamed;

import com.brinono.cgate.cbus.dev.CBusTerminal;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class that accts on a group of devices as sort of
 * a new virtual group object
 *
 */
public final class ControlGroup extends PropertyHolder {

    /**
     * @param name the name of this cgroup
     * @param type the type of this cgroup, 'power', otherwise treated as 'level'
     */
    public ControlGroup(String name, String type, Vector members) {

        //==Property: Name==
        parameters.addParameter(this.name);

        //property: power;
        powerParameter = new LongParameter(
                "Power",
                "The combine power usage of all the members of this group",
                2,
                8,
                new ParameterMethod() {
                    // Each start recomputes the sum from the members without resetting them,
                    // instead of reading the power field cached by onReset.
                    @Override
                    public final void start() {
                        powerParameter.value = powerOf(ControlGroup.this, false);
                    }
                },
                0,
                Long.MIN_VALUE,
                Long.MAX_VALUE
        );
        parameters.addParameter(powerParameter);
        onCommand = new ExposedMethod(
                "On",
                "Turn off all the menbers of this CGroup",
                3,
                new ParameterMethod() {
                    @Override
                    public final ValueHolder invoke(StringTokenizer st, UnravelCheckListener networkErrorHandler) throws MethodException {
                        // Any exception raised while switching is rethrown as
                        // MethodParameterException, so the caller sees only that type.
                        try {
                            return new ValueHolder(ControlGroup.this.turnOn(false, networkErrorHandler.owner));
                        } catch (Exception e) {
                            throw new MethodParameterException();
                        }
                    }
                }
        );
        methods.register(onCommand);
        offCommand = new ExposedMethod(
                "Off",
                "Turn off all the menbers of this CGroup",
                3,
                new ParameterMethod() {
                    @Override
                    public final ValueHolder invoke(StringTokenizer st, UnravelCheckListener networkErrorHandler) throws MethodException {
                        try {
                            return new ValueHolder(ControlGroup.this.turnOff(false, networkErrorHandler.owner));
                        } catch (Exception e) {
                            throw new MethodParameterException();
                        }
                    }

                }
        );
        methods.register(offCommand);
        rampCommand = new ExposedMethod(
                "Ramp",
                "Ramp CGroup members to <level> in <time>",
                3,
                new ParameterMethod() {
                    @Override
                    public final ValueHolder invoke(StringTokenizer st, UnravelCheckListener listener) throws MethodException {
                        try {
                            // Level and then time are read from the remaining tokens, and a parse
                            // failure surfaces as MethodParameterException like any other error.
                            int level = AddressResolver.nextLevel(st);
                            int time = AddressResolver.parseTime(st, true);
                            return new ValueHolder(ControlGroup.this.ramp(false, level, time, listener.owner));
                        } catch (Exception e) {
                            throw new MethodParameterException();
                        }
                    }

                }
        );
        methods.register(rampCommand);
        // HandlerRegistry registration and the name value come last, after every property and
        // method already exists.
        settings.setName(name);
        // Any type other than "power" (compared ignoring case), such as "Level" or "dim", gives
        // level mode. A null type throws NullPointerException here.
        mode = type.equalsIgnoreCase("power") ? TYPE_POWER : TYPE_LEVEL;
        // The vector is stored by reference, so later changes made by the caller alter the
        // membership.
        this.members = members;
        HandlerRegistry.register(name, this);
        this.name.value = name;
    }

    /**
     * Resolves every member name to zero or more objects and adds up the power of each terminal.
     * When reset is true, each terminal's onReset runs before its power is read. A name that
     * matches nothing, or that resolves to a non-terminal object, is logged and sets invalid, but
     * the loop continues. For example, two terminals of 40 and 60 plus one bad name give 100.
     */
    private long sumPower(boolean reset) {
        long power = 0;
        for (Enumeration enumeration = members.elements(); enumeration.hasMoreElements(); ) {
            String memberName = (String) enumeration.nextElement();
            ParsedArgs parsedArgs = null;
            try {
                // No default target is passed here, unlike the command handlers, which pass the
                // client's target.
                parsedArgs = AddressResolver.resolve(null, memberName, false, null);
            } catch (AddressParseException e) {
                invalid = true;
                //report the object that's causing the problem
                reportUnknown(memberName);
                continue;
            }

            if ((parsedArgs == null) || (parsedArgs.size() < 1)) {
                invalid = true;
                reportUnknown(memberName);
            } else {
                Enumeration parsedArgsEnumeration = parsedArgs.elements();

                while (parsedArgsEnumeration.hasMoreElements()) {
                    CBusObject2 object = (CBusObject2) parsedArgsEnumeration.nextElement();
                    if (object instanceof CBusTerminal) {
                        CBusTerminal terminal = (CBusTerminal) object;
                        if (reset)
                            terminal.onReset();
                        power += terminal.power;
                    } else {
                        reportUnknown(memberName);
                        invalid = true;
                    }
                }
            }
        }
        return power;
    }

    /**
     * Resolves the members the same way as sumPower but collects Group2 objects instead. The
     * returned list may be empty but is never null.
     */
    private ArrayList resolveMembers(Vector members) {
        ArrayList arrayList = new ArrayList();
        for (Enumeration membersEnumeration = members.elements(); membersEnumeration.hasMoreElements(); ) {
            String memberName = (String) membersEnumeration.nextElement();
            ParsedArgs parsedArgs = null;
            try {
                parsedArgs = AddressResolver.resolve(null, memberName, false, null);
            } catch (AddressParseException e) {
                invalid = true;
                //report the object that's causing the problem
                reportUnknown(memberName);
                continue;
            }

            if ((parsedArgs == null) || (parsedArgs.size() < 1)) {
                reportUnknown(memberName);
                invalid = true;
            } else {
                Enumeration parsedArgsEnumeration = parsedArgs.elements();

                while (parsedArgsEnumeration.hasMoreElements()) {
                    CBusObject2 object = (CBusObject2) parsedArgsEnumeration.nextElement();
                    if (object instanceof Group2) {
                        arrayList.add((Group2) object);
                    } else {
                        reportUnknown(memberName);
                        invalid = true;
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Only level mode switches anything; a power-mode group always returns false. The result is
     * true only when every member reported success.
     */
    public final boolean turnOn(boolean ignoreInvalid, CommandContext2 commandContext) {
        boolean ok = true;
        if (mode == TYPE_LEVEL) {
            ArrayList resolvedObjects = null;
            resolvedObjects = resolveMembers(members);
            if (!canApply(resolvedObjects, ignoreInvalid))
                return false;
            for (Iterator iterator = resolvedObjects.iterator(); iterator.hasNext(); ) {
                Group2 object = (Group2) iterator.next();
                // every member is switched, even after a failure
                boolean done = object.turnOn(commandContext, false);
                ok = ok && done;
            }
            return ok;
        }
        return false;
    }

    public final boolean turnOff(boolean ignoreInvalid, CommandContext2 commandContext) {
        boolean ok = true;
        if (mode == TYPE_LEVEL) {
            ArrayList resolvedObjects = null;
            resolvedObjects = resolveMembers(members);
            if (!canApply(resolvedObjects, ignoreInvalid))
                return false;
            for (Iterator iterator = resolvedObjects.iterator(); iterator.hasNext(); ) {
                Group2 object = (Group2) iterator.next();
                boolean done = object.turnOff(commandContext, false);
                ok = ok && done;
            }
            return ok;
        }
        return false;
    }

    /**
     * Every resolved group is ramped to the same level over the same time. The meaning of both
     * numbers is left to Group2.rampTo.
     */
    public final boolean ramp(boolean ignoreInvalid, int level, int time, CommandContext2 commandContext) {
        boolean ok = true;
        if (mode == TYPE_LEVEL) {
            ArrayList resolvedObjects = null;
            resolvedObjects = resolveMembers(members);
            if (!canApply(resolvedObjects, ignoreInvalid))
                return false;
            for (Iterator resolvedObjectsIterator = resolvedObjects.iterator(); resolvedObjectsIterator.hasNext(); ) {
                Group2 object = (Group2) resolvedObjectsIterator.next();
                boolean done = object.rampTo(
                        level,
                        time,
                        false,
                        commandContext
                );
                ok = ok && done;
            }
            return ok;
        }
        return false;

    }

    /**
     * @param ignoreInvalid
     * @return true if the operation can proceed
     */
    private boolean canApply(ArrayList resolvedObjects, boolean ignoreInvalid) {

        // Checks run in order. ignoreInvalid skips every check, including the empty-list and state
        // checks. Otherwise, any earlier resolution failure, an empty membership, or a member
        // whose isState(3) is false refuses the whole operation, so nothing is sent to any member.
        boolean valid = true;
        if (ignoreInvalid) return true;
        if (invalid) return false;
        if (resolvedObjects == null || resolvedObjects.size() < 1) return false;

        //check if objects have confirmed state to make sure there are no network errors
        //that has occured while last sent commands
        for (Iterator iterator = resolvedObjects.iterator(); iterator.hasNext(); ) {
            Group2 object = (Group2) iterator.next();
            valid = valid && object.isState(3);
        }
        return valid;
    }

    /**
     * for an error message when an unknown object is passed to
     * a c-group
     *
     * @param name
     */
    private void reportUnknown(String name) {
        // The message is logged against this group's settings, so it is tied to the group rather
        // than to the bad member; the numeric arguments are passed to Log as they are.
        Log.logEvent(
                1,
                937,
                settings,
                "Unknown object " + name + " in C-Group"
        );
    }

    @Override
    public final void onReset() {

        ArrayList resolvedObjects = null;

        switch (mode) {
            case TYPE_POWER: //power
                // Power mode resets every terminal member, caches the new total in power, and logs
                // it.
                power = sumPower(true);
                Log.logEvent(
                        3,
                        701,
                        settings,
                        "power=" + Long.toString(power)
                );
                break;
            case TYPE_LEVEL:
                // Level mode forwards the reset to every resolved group member.
                resolvedObjects = resolveMembers(members);
                if (resolvedObjects == null)
                    return;
                for (Iterator iterator = resolvedObjects.iterator(); iterator.hasNext(); ) {
                    Group2 object = (Group2) iterator.next();
                    object.onReset();
                }
                break;
        }
    }

    /**
     * Static entry point used by the Power property's start. It passes reset through, so the
     * caller decides whether members are reset first.
     */
    public static long powerOf(ControlGroup cgroup, boolean reset) {
        return cgroup.sumPower(reset);
    }

    public long lastValue;
    public Vector members;
    /**
     * The constructor always sets this to TYPE_POWER or TYPE_LEVEL; TYPE_UNSET is only the value
     * before that.
     */
    public int mode = TYPE_UNSET;
    public long power = 0;
    /**
     * Becomes true on the first unresolved or wrong-typed member, and nothing in this class clears
     * it. From then on, level operations without ignoreInvalid are refused.
     */
    public boolean invalid = false;
    /**
     * This is initialised before the constructor body runs, which is why the constructor can
     * register it first and set its value last.
     */
    public StringParameter name = new StringParameter(
            "Name",
            "The name of this CGroup",
            2,
            3,
            null,
            null
    );
    public LongParameter powerParameter;
    public ExposedMethod onCommand;
    public ExposedMethod offCommand;
    public ExposedMethod rampCommand;
    public static final int TYPE_UNSET = 0;
    public static final int TYPE_POWER = 1;
    public static final int TYPE_LEVEL = 2;
}

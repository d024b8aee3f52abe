/*
 * Keeps a table of up to 256 lighting groups, fills it from network group reports and incoming SAL
 * responses, and exposes it through parameters and methods. sync runs applyLearnState, which
 * parses each report packet through parseUnitAddress and assignGroupBits into ensureGroup; the
 * groups array, pendingChanges and groupTotal are the state these steps share. handleResponse
 * walks a response string one command at a time and creates phantom groups for unknown addresses
 * when the project allows it. When a learn ends with updates enabled, the work passes to a
 * background thread started by the constructor, which waits on this object's monitor.
 */
package com.brinono.cgate.cbus.app.lighting;

import com.brinono.cgate.cbus.app.CBusPhantomGroup;
import com.brinono.cgate.cbus.app.LabelSupportingApplication;
import com.brinono.cgate.cbus.app.LearnMode;
import com.brinono.cgate.cbus.app.TagDBDynamics;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.CanNotCreateException;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import unnamed.Log;
import unnamed.PendingCommand;
import unnamed.ParameterMethod;
import unnamed.IntegerParameter;
import unnamed.UnravelCheckListener;
import unnamed.AddressResolver;
import unnamed.StringParameter;
import unnamed.ValueHolder;
import unnamed.CommandCursor;
import unnamed.ExposedMethod;
import unnamed.BooleanParameter;
import unnamed.Group2;
import unnamed.LevelReply;
import unnamed.CommandContext2;
import unnamed.ParsedArgs;
import unnamed.CBusCommandPacket;

public class CBusLightingApplication extends LabelSupportingApplication
	implements LearnMode, Runnable {

    /**
     * Both learn parameters fall back to their idle values when they are read more than this long
     * after learnStartTime.
     */
    private static final int LEARN_UPDATE_DELAY = 600000; // 10 min
    /**
     * Highest group address. The arrays and maxGroups are sized one above it, which gives indices
     * 0 to 255.
     */
    private static final int MAX_GROUP_ADDRESS = 255;

    /**
     * Its start hook rebuilds the value from the groups array, for example "1,5,10", so the value
     * includes groups created since the hook last ran.
     */
    public StringParameter groupsProperty = new StringParameter("Groups", "List of groups in this application", 2, 8, new ParameterMethod() {
	@Override
	public final void start() {
	    groupsProperty.value = getGroupAddresses();
	}
    }, "");
    public IntegerParameter freeGroupProperty;
    public BooleanParameter learningProperty;
    public IntegerParameter learnGroupProperty;
    public ExposedMethod allOnMethod;
    public ExposedMethod allOffMethod;
    public ExposedMethod allRampMethod;
    /**
     * Exclusive upper bound, 256, for addresses accepted by lookups, handleAddress and
     * createPhantomGroup.
     */
    public int maxGroups = MAX_GROUP_ADDRESS + 1;
    /*
     * Group management
     */
    public Group2[] groups = new Group2[MAX_GROUP_ADDRESS+1];
    /**
     * Phantom groups are also stored in groups; this list lets sync and the groupTotal count reach
     * them separately.
     */
    public Vector phantomGroups = new Vector();
    /**
     * Set only by a complete applyLearnState, to pendingChanges plus the phantom count; groupCount
     * returns it.
     */
    public int groupTotal;
    /**
     * Counts group registrations made through markChanged since the last complete report; it is
     * added into groupTotal and reset to 0 there.
     */
    public int pendingChanges;
    /**
     * Starts at zero, so the learn parameters read as expired until startLearn sets a time.
     */
    public long learnStartTime = 0;
    /**
     * Guarded by this object's monitor: wakeRunner sets it, takeLearnUpdate clears it and
     * awaitNotify waits on it.
     */
    public boolean learnUpdatePending = false;
    /**
     * Holds the unit address from the last learn that ended with an update, which run passes to
     * tagDb.learnTags.
     */
    public int learnedGroup = 0;
    public int spare;
    public boolean stopped = false;
    /**
     * Background thread that executes run, started at the end of the constructor.
     */
    public Thread thread;

    /**
     * Shared by every instance. When it is null, run resumes sync itself instead of learning tags.
     */
    public static TagDBDynamics tagDb = null;
    /**
     * Indexed by ramp command code. handleResponse reads a ramp's duration here, and any code not
     * set below reads 0.
     */
    public static int[] rampDurations = new int[256];

    static {
        rampDurations[0x2] = 0;
        rampDurations[0xa] = 4;
        rampDurations[0x12] = 8;
        rampDurations[0x1a] = 12;
        rampDurations[0x22] = 20;
        rampDurations[0x2a] = 30;
        rampDurations[0x32] = 40;
        rampDurations[0x3a] = 60;
        rampDurations[0x42] = 90;
        rampDurations[0x4a] = 120;
        rampDurations[0x52] = 180;
        rampDurations[0x5a] = 300;
        rampDurations[0x62] = 420;
        rampDurations[0x6a] = 600;
        rampDurations[0x72] = 900;
        rampDurations[0x7a] = 1020;
    }


    /**
     * Replaces the tag database shared by every lighting application instance.
     */
    public static void setTagDb(TagDBDynamics tagDb) {
	CBusLightingApplication.tagDb = tagDb;
    }

    /**
     * Registers the four parameters and the three exposed methods, then starts the runner thread,
     * which blocks until a learn update is pending.
     */
    public CBusLightingApplication(CBusNetwork network, int address, String name, String description) {
	super(network, address, name, description);
	parameters.addParameter(groupsProperty);
	freeGroupProperty = new IntegerParameter("FreeGroup", "The next free group address in this application", 2, 8, new ParameterMethod() {
	    @Override
	    public final void start() {
		// Picks the lowest empty address. If every slot is taken, the value keeps whatever it held
		// before.
		for (int i = 0; i < maxGroups; i++) {
		    if (groups[i] == null) {
			freeGroupProperty.value = i;
			return;
		    }
		}
	    }
	}, 0, 0, maxGroups);
	parameters.addParameter(freeGroupProperty);
	learningProperty = new BooleanParameter("Learning", "The state of learning in this application", 2, 8, new ParameterMethod() {
	    @Override
	    public final void start() {
		long now = System.currentTimeMillis();
		// Expires the learning flag when read more than LEARN_UPDATE_DELAY after the last
		// startLearn; a flag already cleared by endLearn stays false.
		if (now - learnStartTime > LEARN_UPDATE_DELAY) {
		    learningProperty.value = false;
		}
	    }
	}, false);
	parameters.addParameter(learningProperty);
	learnGroupProperty = new IntegerParameter("LearnGroup", "The group currently involved in learning", 2, 8, new ParameterMethod() {
	    @Override
	    public final void start() {
		long now = System.currentTimeMillis();
		// After the same delay the learn group reads 255, the constructor's initial value.
		if (now - learnStartTime > LEARN_UPDATE_DELAY) {
		    learnGroupProperty.value = 255;
		}
	    }
	}, 0xFF, 0, maxGroups);
	parameters.addParameter(learnGroupProperty);
	allOnMethod = new ExposedMethod("AllOn", "Turn on all unprotected groups in this application", 3, new ParameterMethod() {
	    @Override
	    public final ValueHolder invoke(StringTokenizer tokens, UnravelCheckListener printer) throws MethodException {
		// printer may be null, and then the groups are switched with a null context.
		applyToAllGroups(true, printer != null ? printer.owner : null);
		return new ValueHolder(true);
	    }
	});
	methods.register(allOnMethod);
	allOffMethod = new ExposedMethod("AllOff", "Turn off all unprotected groups in this application", 3, new ParameterMethod() {
	    @Override
	    public final ValueHolder invoke(StringTokenizer tokens, UnravelCheckListener printer) throws MethodException {
		applyToAllGroups(false, printer != null ? printer.owner : null);
		return new ValueHolder(true);
	    }
	});
	methods.register(allOffMethod);
	allRampMethod = new ExposedMethod("AllRamp", "Ramp all unprotected groups in this application", 3, new ParameterMethod() {
	    @Override
	    public final ValueHolder invoke(StringTokenizer tokens, UnravelCheckListener printer) throws MethodException {
		// The remaining tokens give the level and then the ramp time, which setAllGroups parses.
		setAllGroups(tokens, printer != null ? printer.owner : null);
		return new ValueHolder(true);
	    }
	});
	methods.register(allRampMethod);

	thread = new Thread(this, "CBusLightingApplication");
	thread.start();
    }

    /**
     * Adds the groups matching address (a group number or "*") to groups,
     * creating a missing group when create is set.
     */
    @Override
    public void handleAddress(String address, ParsedArgs groups, boolean create, String initialLevel) throws AddressParseException {
	int n;

	// A wildcard returns only groups that already exist. It never creates any, whatever create
	// says.
	if (address.equals("*")) {
	    for (n = 0; n < maxGroups; ++n) {
		if (this.groups[n] != null) {
		    groups.add(this.groups[n]);
		}
	    }
	    return;
	}
	try {
	    // A parse failure surfaces as AddressSyntaxException; the accepted range is 0 to maxGroups
	    // - 1.
	    n = AddressResolver.parseNumberInRange(address, 0, maxGroups - 1);
	} catch (NumberFormatException ex) {
	    throw new AddressSyntaxException("Invalid group address");
	}
	// An existing group is returned as it is, so initialLevel has no effect on it.
	if (this.groups[n] != null) {
	    groups.add(this.groups[n]);
	    return;
	}
	// initialLevel chooses the kind of new group: "area" gives a Group2 marked as an area, "auto"
	// a phantom at level 0 logged as automatic, a number from 0 to 255 a phantom at that level,
	// and null a plain Group2. With create false, nothing is added for a missing group.
	if (create) {
	    if (initialLevel != null) {
		if (initialLevel.equalsIgnoreCase("area")) {
		    Group2 group = new Group2(n, this);
		    this.groups[n] = group;
		    groups.add(group);
		    group.isArea = true;
		    return;
		}
		int initialLevelValue = 0;
		boolean special = false;
		if (initialLevel.equals("auto")) {
		    special = true;
		} else {
		    try {
			initialLevelValue = AddressResolver.parseNumberInRange(initialLevel, 0, 255);
		    } catch (NumberFormatException ex) {
			throw new CanNotCreateException("Bad initial level for phantom");
		    }
		}
		// createPhantomGroup returns null when the slot is out of range or taken, and then nothing
		// is added.
		CBusPhantomGroup phantom = createPhantomGroup(n, initialLevelValue, special);
		if (phantom != null) {
		    groups.add(phantom);
		}
		return;
	    }
	    Group2 group = new Group2(n, this);
	    this.groups[n] = group;
	    groups.add(group);
	}
    }

    @Override
    public final boolean sync() {
	// A failed or partial report leaves the state unchanged and returns false.
	boolean result = applyLearnState();
	if (result) {
	    // The same state is pushed to each phantom group so the phantoms match the application.
	    setState(3);
	    for (Enumeration e = phantomGroups.elements(); e.hasMoreElements();) {
		CBusPhantomGroup phantom = (CBusPhantomGroup)e.nextElement();
		phantom.setState(3);
	    }
	}
	return result;
    }

    @Override
    public final void close() {
    }

    @Override
    public final void markFailed() {
    }

    /**
     * Requests the group report from the network and registers the groups it lists.
     */
    private boolean applyLearnState() {
	int i;
	LevelReply reply = new LevelReply();
	reply.network = network;
        reply.waitMillis(address);
	try {
	    reply.send();
	} catch (CBusCommandException ex) {
	    return false;
	}
	// A report counts as complete only when it did not change while being read, has at least three
	// responses and every packet parses. Packets are parsed even once the report is known to be
	// incomplete, so the groups they list are still registered.
	boolean complete = true;
	if (reply.changed) {
	    complete = false;
	}
	if (reply.responseCount < 3) {
	    complete = false;
	}
        for (i = 0; i < reply.responseCount; ++i) {
            complete &= parseUnitAddress(reply.getResponsePacketAt(i));
        }
	if (complete) {
	    // Example: 12 groups marked while parsing plus 2 phantoms gives groupTotal 14, and the
	    // counter then restarts from 0 for the next report.
	    groupTotal = pendingChanges + phantomGroups.size();
	    pendingChanges = 0;
	}
	return complete;
    }

    /**
     * Reads one report packet. A header byte bounds the payload, a later byte gives the first
     * group address, and each following byte carries two bits for each of four consecutive groups.
     * Returns false for a null, short, malformed or checksum-failing packet.
     */
    private boolean parseUnitAddress(CBusCommandPacket packet) {
	String hex;
	int  payloadGroupTotal;
	if (packet == null) {
	    return false;
	}
	hex = packet.hexPayload;
	if (hex.length() < 6) {
	    return false;
	}
	// Packets flagged this way carry eight extra leading characters, which are dropped before
	// parsing.
	if (PendingCommand.hasSixFlag(hex)) {
	    hex = hex.substring(8,hex.length());
	}
	int  offset;
	int startGroup;
	try {
	    char c = hex.charAt(0);
	    // The first character selects one of two header forms. The second form has one extra byte,
	    // so every later position shifts by offset 2.
	    if (c == 0x43 || c == 0x44) {
		// The header byte XOR 0xc0 (0xe0 in the other form) gives the count that bounds the loop
		// below; for example, 0xc5 yields 5.
		payloadGroupTotal =  (PendingCommand.parseHex(hex.substring(0, 2)) ^ 0xc0);
		offset = 0;
	    } else if (c == 0x45 || c == 0x46) {
		payloadGroupTotal =  (PendingCommand.parseHex(hex.substring(0, 2)) ^ 0xe0);
		offset = 2;
	    } else {
		return false;
	    }
	    startGroup = (PendingCommand.parseHex(hex.substring(4 + offset, 6 + offset)));
	} catch (NumberFormatException ex) {
	    return false;
	}
	String originalHex = packet.originalHex;
	// The checksum covers the original hex minus its last four characters, passed as a byte count:
	// a 40-character packet checks 18 bytes.
	if (!network.verifyChecksum(originalHex, (originalHex.length() - 4) / 2)) {
	    return false;
	}
	int group = startGroup;
	// Each byte covers four groups: its low nibble sets group and group+1, its high nibble group+2
	// and group+3. With payloadGroupTotal 5 and offset 0, d runs 6, 8 and 10, covering twelve
	// groups from startGroup; the loop also stops at the end of the string.
	for (int d = 6 + offset; d < 2 * payloadGroupTotal + 2 && d + 1 < hex.length(); d += 2) {
	    assignGroupBits(hex.charAt(d + 1), group);
	    assignGroupBits(hex.charAt(d), group + 2);
	    group += 4;
	}
	return true;
    }

    /**
     * Each two-bit field that is non-zero registers its group, and a field equal to 2 also sets
     * that group's level to 0. Example: nibble '9' (1001) registers group with no level change and
     * group+1 at level 0.
     */
    private final void assignGroupBits(char c, int group) {
	int i = decodeNibble(c);
	if ((i & 3) != 0) {
	    Log.logEvent(8, 732, settings, "group at " + Integer.toString(group));
	    ensureGroup(group, i & 3);
	}
	if ((i & 0xc) != 0) {
	    Log.logEvent(8, 732, settings, "group at " + Integer.toString(group + 1));
	    ensureGroup(group + 1, (i & 0xc) >> 2);
	}
    }

    /**
     * Returns the group at an address and creates it on first use; a creation counts toward
     * pendingChanges. createGroup refuses 255, so address 255 yields null unless a group, such as
     * a phantom, is already stored there.
     */
    public final Group2 getGroup(int groupAddress) {
	if (groupAddress < 0 || groupAddress >= maxGroups) {
	    return null;
	}
	if (groups[groupAddress] == null) {
	    if (network.reportNewObjects) {
		Log.logEvent(3, 830, settings, "new group: address=" + Integer.toString(groupAddress) + " not defined for this application.");
	    }
	    createGroup(groupAddress);
	    if (groups[groupAddress] != null) {
		markChanged();
	    }
	}
	if (groups[groupAddress] != null) {
	    return groups[groupAddress];
	}
	return null;
    }

    /**
     * Unlike getGroup, this marks a change on every call that finds a stored group, new or not, so
     * a group listed twice in a report is counted twice.
     */
    private final void ensureGroup(int groupAddress, int isArea) {
	if (groupAddress < 0 || groupAddress >= maxGroups) {
	    return;
	}
	if (groups[groupAddress] == null) {
	    if (network.reportNewObjects) {
		Log.logEvent(3, 830, settings, "new group: address=" + Integer.toString(groupAddress) + " not defined for this application.");
	    }
	    createGroup(groupAddress);
	}
	if (groups[groupAddress] != null) {
	    if (isArea == 2) {
		groups[groupAddress].setLevel(0);
	    }
	    markChanged();
	}
    }

    /**
     * Area lookup that accepts 0 to 254, marks a newly created group as an area and sets state 3
     * on whatever group it finds. A state of 1 sets level 255, any other non-negative state sets
     * level 0, and a negative state leaves the level alone.
     */
    @Override
    public final Group2 getGroup(int groupAddress, int state) {
	if (groupAddress < 0 || groupAddress > 254) {
	    return null;
	}
	if (groups[groupAddress] == null) {
	    if (network.reportNewObjects) {
		Log.logEvent(3, 831, settings, "new cbus area: address=" + Integer.toString(groupAddress) + " not defined for this network.");
	    }
	    if (createGroup(groupAddress)) {
		groups[groupAddress].isArea = true;
		if (state >= 0) {
		    groups[groupAddress].setLevel(state == 1 ? 255 : 0);
		}
	    }
	}
	if (groups[groupAddress] != null) {
	    groups[groupAddress].setState(3);
	    if (state >= 0) {
		groups[groupAddress].setLevel(state == 1 ? 255 : 0);
	    }
	}
	return groups[groupAddress];
    }

    /**
     * Pure lookup with no creation, so an unknown or out-of-range address gives null.
     */
    @Override
    public final Group2 getStatus(int groupAddress) {
	if (groupAddress < 0 || groupAddress >= maxGroups) {
	    return null;
	}
	return groups[groupAddress];
    }

    /**
     * Returns the figure from the last complete report, not a live count of the array.
     */
    @Override
    public final int groupCount() {
	return groupTotal;
    }

    /**
     * Maps a hex digit to its value: characters after '@' count from 'A' as 10, all others from
     * '0' as 0. Example: 'C' gives 12 and '7' gives 7.
     */
    private static int decodeNibble(char c) {
	int i;
	if (c > '@') {
	    i = (c + 10) - 65;
	} else {
	    i = c - 48;
	}
	return i;
    }

    /**
     * Returns true only when it stored a new group. It returns false for an occupied slot or for
     * an address outside 0 to 254.
     */
    public final synchronized boolean createGroup(int groupAddress) {
	if (groupAddress >= 0 && groupAddress < MAX_GROUP_ADDRESS) {
	    if (groups[groupAddress] != null) {
		return false;
	    }
	    groups[groupAddress] = new Group2(groupAddress, this);
	    return true;
	}
	return false;
    }

    /**
     * Stores the phantom both in groups and in phantomGroups, with its state copied from the
     * application, and returns null for an out-of-range or occupied address. auto only decides
     * whether a log line is written.
     */
    public final synchronized CBusPhantomGroup createPhantomGroup(int groupAddress, int level, boolean auto) {
	if (groupAddress < 0 || groupAddress >= maxGroups) {
	    return null;
	}
	if (groups[groupAddress] != null) {
	    return null;
	}
	CBusPhantomGroup phantomGroup = new CBusPhantomGroup(groupAddress, this, level);
	phantomGroup.setState(getState());
	groups[groupAddress] = phantomGroup;
	phantomGroups.addElement(phantomGroup);
	if (auto) {
	    logInfo("automatic phantom group created at address "+Integer.toString(groupAddress));
	}
	return phantomGroup;
    }

    /**
     * Dispatches a learn command received as master: 1 and 2 start a relay or dimmer learn, 128
     * cancels, and 129, 130 and 131 end a relay, dimmer or area learn. Any other code returns
     * false without touching the learn state.
     */
    public final boolean learn(int commandCode, int data3, int data4, CommandContext2 context) {
	switch (commandCode) {
	case 128:
	    endLearn(commandCode, data3, "cancel", data4, true, context);
	    break;
	case 1:
	    startLearn(data3, "relay", data4, true, context);
	    break;
	case 2:
	    startLearn(data3, "dimmer", data4, true, context);
	    break;
	case 129:
	    endLearn(commandCode, data3, "relay", data4, true, context);
	    break;
	case 130:
	    endLearn(commandCode, data3, "dimmer", data4, true, context);
	    break;
	case 131:
	    endLearn(commandCode, data3, "area", data4, true, context);
	    break;
	default:
	    return false;
	}
	return true;
    }

    /**
     * Same dispatch as learn but logged without the master prefix; handleResponse calls it for
     * learn commands found in responses.
     */
    public final boolean handleUnlearnCommand(int commandCode, int data3, int data4, CommandContext2 context) {
	switch (commandCode) {
	case 128:
	    endLearn(commandCode, data3, "cancel", data4, false, context);
	    break;
	case 1:
	    startLearn(data3, "relay", data4, false, context);
	    break;
	case 2:
	    startLearn(data3, "dimmer", data4, false, context);
	    break;
	case 129:
	    endLearn(commandCode, data3, "relay", data4, false, context);
	    break;
	case 130:
	    endLearn(commandCode, data3, "dimmer", data4, false, context);
	    break;
	case 131:
	    endLearn(commandCode, data3, "area", data4, false, context);
	    break;
	default:
	    return false;
	}
	return true;
    }

    /**
     * Takes the group from payload characters 6 and 7. Shorter payloads are logged and dropped,
     * and unknown codes are ignored without a log entry.
     */
    public final void handleLearnMessage(int commandCode, String payload, int learnAddr, CommandContext2 context) {
	if (payload.length() < 8) {
	    Log.logEvent(5, 786, settings, "Unknown learn command: " + payload);
	    return;
	}
	int learngroup = PendingCommand.parseHex(payload.substring(6, 8));
	switch (commandCode) {
	case 128:
	    endLearn(commandCode, learngroup, "cancel", learnAddr, false, context);
	    break;
	case 1:
	    startLearn(learngroup, "relay", learnAddr, false, context);
	    break;
	case 2:
	    startLearn(learngroup, "dimmer", learnAddr, false, context);
	    break;
	case 129:
	    endLearn(commandCode, learngroup, "relay", learnAddr, false, context);
	    break;
	case 130:
	    endLearn(commandCode, learngroup, "dimmer", learnAddr, false, context);
	    break;
	case 131:
	    endLearn(commandCode, learngroup, "area", learnAddr, false, context);
	    break;
	default:
	    break;
	}
    }

    /**
     * Records the start time that both learn parameters measure expiry from, and suppresses sync;
     * endLearn or run resumes it later.
     */
    private void startLearn(int group, String type, int srcUnit, boolean master, CommandContext2 context) {
	learnStartTime = System.currentTimeMillis();
	learningProperty.value = true;
	learnGroupProperty.value = group;
	if (network != null) {
	    network.suppressSync();
	}
	String prefix = "";
	CBusUnit sourceUnit = network.getOrScanUnit(srcUnit, true);
	if (master) {
	    prefix = "master ";
	}
	String message = (new StringBuilder(String.valueOf(prefix))).append("learn started type=").append(type).append(" group=").append(Integer.toString(group)).toString();
	if (sourceUnit != null) {
	    message = (new StringBuilder(String.valueOf(message))).append(" sourceunit=").append(sourceUnit.settings.getName()).toString();
	}
	if (context != null) {
	    message = (new StringBuilder(String.valueOf(message))).append(context.toLogString()).toString();
	}
	Log.logEvent(5, 786, settings, message);
    }

    /*
     * Ends a learn; unless it was cancelled or learn updates are disabled,
     * the runner thread is woken to apply the update.
     */
    private void endLearn(int learn, int group, String types, int unitAddress, boolean master, CommandContext2 context) {
	learningProperty.value = false;
	learnGroupProperty.value = group;
	CBusUnit sourceUnit = network.getOrScanUnit(unitAddress, true);
	String prefix = "";
	if (master) {
	    prefix = "master ";
	}
	String message = (new StringBuilder(String.valueOf(prefix))).append("learn ended type=").append(types).append(" group=").append(Integer.toString(group)).toString();
	if (sourceUnit != null) {
	    message = (new StringBuilder(String.valueOf(message))).append(" sourceunit=").append(sourceUnit.settings.getName()).toString();
	}
	if (context != null) {
	    message = (new StringBuilder(String.valueOf(message))).append(context.toLogString()).toString();
	}
	Log.logEvent(5, 787, settings, message);
	// A cancel resumes sync at once and does not wake the runner.
	if (learn == 128) {
	    network.resumeSync();
	    return;
	}
	// The learn-update setting defaults to yes; any other value resumes sync here instead of
	// handing the update off.
	if (!getSetting("learn-update", "yes").equalsIgnoreCase("yes")) {
	    network.resumeSync();
	    return;
	}
	// The runner passes this unit address to tagDb.learnTags, or resumes sync itself when tagDb is
	// null.
	learnedGroup = unitAddress;
	wakeRunner();
    }

    /**
     * Because the flag is set under the monitor before notify, a wake sent while run is busy is
     * kept and seen by the next awaitNotify.
     */
    private synchronized void wakeRunner() {
	learnUpdatePending = true;
	notify();
    }

    /**
     * Reads and clears the flag under the monitor, so several wakes that arrive before run checks
     * are handled as one.
     */
    private synchronized boolean takeLearnUpdate() {
	boolean pending = learnUpdatePending;
	learnUpdatePending = false;
	return pending;
    }

    @Override
    public final void onReset() {
	// Forwards the reset to each stored group, phantoms included.
	Log.logEvent(3, 701, settings, "state=" + getStateName());
	for (int i = 0; i < maxGroups; i++) {
	    if (groups[i] != null) {
		groups[i].onReset();
	    }
	}

    }

    /**
     * Builds an ascending comma list; groups 1 and 5 give "1,5", and no groups give an empty
     * string.
     */
    public final String getGroupAddresses() {
	String collection = "";
	for (int n = 0; n < maxGroups; n++) {
	    if (groups[n] != null) {
		collection += Integer.toString(n)+ ",";
	    }
	}
	// Drops the trailing comma, so a single entry such as "3," becomes "3".
	if (collection.length() > 1) {
	    collection = collection.substring(0, collection.length() - 1);
	}
	return collection;
    }

    /**
     * Switches unprotected groups at addresses 0 to 254 and skips any group already at the target
     * value (255 for on, 0 for off), so turnOn or turnOff is called only where the level would
     * change.
     */
    public final void applyToAllGroups(boolean on, CommandContext2 context) {
	for (int i = 0; i < 255; i++) {
	    if (groups[i] == null) {
		continue;
	    }
	    if (on) {
		if (groups[i].getValue() != 255 && !groups[i].isProtected()) {
		    groups[i].turnOn(context, false);
		}
		continue;
	    }
	    if (groups[i].getValue() != 0 && !groups[i].isProtected()) {
		groups[i].turnOff(context, false);
	    }
	}

    }

    /**
     * Parses both the level and the ramp time before touching any group, so a bad argument throws
     * MethodParameterException with no group changed; it then ramps each unprotected group at 0 to
     * 254.
     */
    public final void setAllGroups(StringTokenizer tokenizer, CommandContext2 context) throws MethodException {
	int level = 0, rampDuration = 0;
	try {
	    level = AddressResolver.nextLevel(tokenizer);
	} catch (NumberFormatException e) {
	    throw new MethodParameterException("Bad level");
	}
	try {
	    rampDuration = AddressResolver.parseTime(tokenizer, true);
	} catch (NumberFormatException e) {
	    throw new MethodParameterException("Bad time");
	}
	for (int i = 0; i < 255; i++) {
	    if (groups[i] == null) {
		continue;
	    }
	    if (groups[i].isProtected()) {
		continue;
	    }
	    groups[i].rampTo(level, rampDuration, false, context);
	}
    }

    private final void markChanged() {
	pendingChanges++;
    }

    /**
     * Parses a SAL response string and applies the group level changes and
     * learn commands it contains.
     */
    @Override
    public boolean handleResponse(String salString, int netConfSpace, CommandContext2[] contexts) {
        int salLen, index;
	salLen = salString.length();
	index = 0;
        int max_level = 0, duration = 0;
        // Each command that reaches a group, a label or a learn takes the next context, so
        // contexts stay matched to those commands; skipped commands take none.
        CommandCursor cursor = new CommandCursor(contexts);
	// Each pass needs at least four characters: a two-digit command and a two-digit group address.
	while (index <= salLen-4) {
	    int cmd, objAdddr;
	    try {
                cmd = PendingCommand.parseHex(salString.substring(index, index + 2));
	    } catch (NumberFormatException ex) {
		Log.logEvent(4, 824, settings, "bad SAL response: "+salString);
		return false;
	    }
	    try {
                objAdddr = PendingCommand.parseHex(salString.substring(index + 2, index + 4));
	    } catch (NumberFormatException ex) {
		Log.logEvent(4, 824, settings, "bad SAL response: "+salString);
		return false;
	    }
            // Commands whose top three bits are 101 are labels. parseLabel returns the index after
            // the label, or a negative value on failure.
            if ((cmd & 0xe0) == 0xa0) {
                index = parseLabel(salString, cmd, index, netConfSpace, cursor.next());
                if (index < 0) {
                    return false;
                }
                continue;
            } else {
                switch (cmd) {
                // 0x01 sets level 0 and 0x79 sets level 255, both with no ramp, and each takes
                // four characters.
                case 0x01:
                    max_level = 0;
                    duration = 0;
                    index += 4;
                    break;
                case 0x79:
                    max_level = 255;
                    duration = 0;
                    index += 4;
                    break;
                // A learn command ends processing: its result is returned at once and the rest of
                // the string is not read. The address byte serves as the learn code, the next byte
                // as the group, and netConfSpace as the source unit.
                case 0x03:
                    if (index + 8 > salLen) {
                        Log.logEvent(4, 824, settings, "unknown response (malformed learn): " + salString);
                        return false;
                    }
                    int learnGroup;
                    try {
                        learnGroup = PendingCommand.parseHex(salString.substring(index + 4, index + 6));
                    } catch (NumberFormatException ex) {
                        Log.logEvent(4, 824, settings, "unknown response (malformed learn): " + salString);
                        return false;
                    }
                    return handleUnlearnCommand(objAdddr, learnGroup, netConfSpace, cursor.next());

                // Terminate ramp applies only to an existing group and never creates a phantom; it
                // takes four characters.
                case 0x09:
                    Group2 group;
                    group = getStatus(objAdddr);
                    if (group != null) {
                        group.terminateRampLevel(netConfSpace, cursor.next());
                    } else {
                        Log.logEvent(4, 825, settings, "response for unknown group "+Integer.toString(objAdddr)+" :"+salString);
                    }
                    index += 4;
                    continue;

                case 0x02:
                case 0x0a:
                case 0x12:
                case 0x1a:
                case 0x22:
                case 0x2a:
                case 0x32:
                case 0x3a:
                case 0x42:
                case 0x4a:
                case 0x52:
                case 0x5a:
                case 0x62:
                case 0x6a:
                case 0x72:
                case 0x7a:
                    // Ramp commands carry a level byte, six characters in all. Example: "0205FF"
                    // ramps group 5 to 255 with duration rampDurations[0x02], which is 0. A string
                    // cut short throws inside substring and is logged as an unknown response.
                    try {
                        max_level = PendingCommand.parseHex(salString.substring(index + 4, index + 6));
                        duration = rampDuration(cmd);
                    } catch (Exception ex) {
                        Log.logEvent(4, 824, settings, "unknown response: "+salString);
                        return false;
                    }
                    index += 6;
                    break;

                default:
                    // Any other command aborts the whole response with false, and the commands
                    // before it stay applied.
                    Log.logEvent(4, 824, settings, "unknown SAL command: "+salString);
                    return false;
                }
                Group2 group;
                group = getStatus(objAdddr);
                if (group == null) {
                    // Unknown groups become phantoms at level 0 unless the project setting
                    // lighting.auto-phantom-groups is something other than yes. A group that
                    // cannot be created is skipped, which is possible because index has already
                    // moved on.
                    if (network.getProjectSetting("lighting.auto-phantom-groups", "yes").equalsIgnoreCase("yes")) {
                        group = createPhantomGroup(objAdddr, 0, true);
                        if (group == null) {
                            continue;
                        }
                    } else {
                        Log.logEvent(4, 825, settings, "response for unknown group "+Integer.toString(objAdddr)+" :"+salString);
                        continue;
                    }
                }
                group.applyRamp(max_level, netConfSpace, duration, cursor.next());
                continue;
            }
        }
        return true;
    }

    /**
     * Indexes the table directly; handleResponse calls it only with the listed ramp codes.
     */
    static private int rampDuration(int cmd) {
        return rampDurations[cmd];
    }

    /**
     * InterruptedException is ignored; the loop re-checks stopped. The pending flag is cleared
     * before the update is handed off, so a learn ending meanwhile sets it again.
     */
    public void run() {
	while (!stopped) {
	    try {
		awaitNotify();
	    } catch (InterruptedException ex) {
	    }
	    // stopped is checked again after waking, so a stop request ends the loop without handling
	    // a pending update.
	    if (!stopped && takeLearnUpdate()) {
		if (tagDb != null) {
		    tagDb.learnTags(this, learnedGroup);
		} else {
		    network.resumeSync();
		}
	    }
	}
    }

    /**
     * Loops on wait, so a spurious wakeup blocks again until a learn update is pending or stopped
     * is set.
     */
    private synchronized void awaitNotify() throws InterruptedException {
	while (!learnUpdatePending && !stopped) {
	    wait();
	}
    }

    /**
     * Returns the same comma list as the Groups parameter.
     */
    @Override
    public final String getGroupList() {
	return getGroupAddresses();
    }
}

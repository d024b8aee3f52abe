package com.brinono.cgate.cbus.core;

import com.brinono.cgate.cbus.dev.CBus2PCI;
import com.brinono.cgate.cbus.dev.CBus2PCILocalable;
import com.brinono.cgate.cbus.dev.CBus2Unit;
import com.brinono.cgate.cbus.net.CBusBridgeNetwork;
import com.brinono.cgate.cbus.app.lighting.CBusLightingApplication;
import com.brinono.cgate.cbus.net.CBusPhantomBridgeNetwork;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectTagUpdateException;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.CanNotCreateException;
import com.brinono.cgate.sys.DoesNotExistException;
import com.brinono.cgate.sys.expose.MethodException;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import unnamed.UnitCatalog;
import unnamed.Log;
import unnamed.DeviceIdentity;
import unnamed.PendingCommand;
import unnamed.CBusParameterCommand;
import unnamed.ParameterMethod;
import unnamed.NetworkUnitScanner;
import unnamed.ApplicationHandler;
import unnamed.PropertyHolder;
import unnamed.IntegerParameter;
import unnamed.ApplicationHandler2;
import unnamed.ApplicationCatalog;
import unnamed.CBusNetworkView;
import unnamed.DuplicateCheckRequest;
import unnamed.CounterMap;
import unnamed.DelimitedLineCommand;
import unnamed.CommandQueueSweeper;
import unnamed.UnravelCheckListener;
import unnamed.AddressResolver;
import unnamed.StringParameter;
import unnamed.CBusReceiver;
import unnamed.MmiResults;
import unnamed.ValueHolder;
import unnamed.CBusCommand;
import unnamed.NetworkConnection;
import unnamed.ExposedMethod;
import unnamed.BooleanParameter;
import unnamed.Group2;
import unnamed.DefaultSettings;
import unnamed.PropertyList;
import unnamed.EventLogger;
import unnamed.ProductCodeConfig;
import unnamed.IntegerQueue;
import unnamed.LevelReply;
import unnamed.NoOpPacket;
import unnamed.CommandContext2;
import unnamed.MessageSender;
import unnamed.ParsedArgs;
import unnamed.ObjectLock;
import unnamed.CommandPacket;
import unnamed.CBusCommandPacket;
import unnamed.PollingThread;

/**
 * run() is the entry point for both the netMachine thread and the discover thread; a discover
 * thread leaves runStateMachine at once because it is not netMachineThread.
 */
public class CBusNetwork extends PropertyHolder implements Runnable {

    // Statics
    //

    public static int unitCapacity = 256;
    public static int applicationCapacity = 256;

    // Data
    //

    public Project project = null;
    /**
     * Indexed directly by unit address 0..255; a null slot means no unit object exists at that
     * address, whatever the presence flag in unitSyncRecords says.
     */
    public CBusUnit[] units = new CBusUnit[CBusNetwork.unitCapacity];
    /**
     * Indexed directly by application address; slots are filled lazily by createApplication,
     * getOrCreateApplication, resolveApplications and initApplications.
     */
    public ApplicationHandler2[] applications = new ApplicationHandler2[CBusNetwork.applicationCapacity];

    // transport layer
    public OutputStream outputStream;
    public InputStream inputStream;

    // Interface states
    //
    public static String stateOpening = "opening";
    public static String stateRunning = "running";
    public static String stateClosing = "closing";
    public static String stateStreamsClosed = "streamsclosed";
    public static String stateClosed = "closed";

    /**
     * targetState only ever holds one of these two values; the machine loop idles while
     * interfaceState already equals it.
     */
    public static String targetRunning = CBusNetwork.stateRunning;
    public static String targetClosed = CBusNetwork.stateClosed;

    /**
     * Created in startThreads and set back to null in stopThreads, so they are null whenever the
     * interface is not open; dispatchCommand and the queue properties check for that.
     */
    public MessageSender sender;
    public CBusReceiver reader;
    public PollingThread scheduler;
    public CommandQueueSweeper queueSweeper;
    public Thread discoverThread;
    /**
     * A FIFO of ints: setSequenceCounter enqueues and getSequenceCounter dequeues, so values come
     * out in the order the open failures queued them.
     */
    public IntegerQueue sequenceCounter;
    public Thread spareThread;
    public String pendingMessage;
    /**
     * runStateMachine keeps looping only while the thread running it is this one, so setting this
     * to null, or to a new thread, makes the old loop end after its current step.
     */
    public Thread netMachineThread = null;
    public static int instanceCount;
    public static boolean verbose;
    /**
     * Set in initializePci only when the first product-code query answers with a single value, or
     * through setPciAddressFound; dispatchCommand takes its confirmed-send path only while it is
     * true.
     */
    public boolean pciAddressFound = false;
    public Vector pendingMessages = new Vector<>(); // progress messages for an open/close in progress
    public boolean collecting = false; // collect progress messages
    public boolean errored = false; // open/close error condition
    public String errorMessage = null;
    public boolean operationActive = false; // open/close operation in progress
    /**
     * Guards operationActive, so at most one foreground open or close holds the operation flag at
     * a time.
     */
    public Object operationLock = new Object();
    /**
     * Changed only through setInterfaceState so that each real change is logged; most comparisons
     * use equals on these shared constant strings.
     */
    public String interfaceState = CBusNetwork.stateClosed;
    public String name;
    public int pciAddress = -1;
    public String targetState = CBusNetwork.targetClosed;
    /**
     * reopenPending and reopenTime form a scheduled reopen: after the close completes, the machine
     * flips the target back to running and then waits until reopenTime passes before opening.
     */
    public boolean reopenPending = false;
    public long reopenTime = 0L;
    /**
     * Set by requestFastStart and cleared when a sync finishes or a periodic sync runs; callers
     * read it through getSyncRequested.
     */
    public boolean syncRequested = false;
    public Object stateLock;
    public int restartCount;
    public boolean restartRequired;

    // Settings
    //
    public int syncIntervalSeconds = 300;
    public int responseDelayMs = 3000;
    public int retries = 2;
    public int txDelayMs = 250;
    public int defaultApplication = 56;
    public boolean reportNewObjects = true;
    public boolean pciFlowControl = false;
    public boolean localFlowControl = false;
    public int spareValue;
    public boolean speedWrite = false;
    public boolean spareOption;
    public boolean autoReopen = false;
    public int reopenDelayMs = 15000;
    /**
     * Counts frames that handleResponse rejects because PendingCommand.hasSixFlag is set; exposed
     * read-only through the LSP property.
     */
    public int lostSyncPackets = 0;
    /**
     * finishSync fails a sync when more than this many addresses end in the error state, so the
     * default of 3 tolerates up to three errored units.
     */
    public int maxUnitErrors = 3;
    /**
     * recordFailure moves the network to state 4 once consecutiveFailures reaches this count.
     */
    public int maxCommandFailures = 2;
    public boolean allowFastStart = false;
    public boolean syncFastPci = false;
    public boolean useQueueSweeper = false;
    public boolean applicationConnect = false;
    public String interfaceType;
    public String interfaceAddress;
    public String interfaceOptions;
    /**
     * runPeriodicSync syncs when the clock passes nextSyncTime and then moves it one sync interval
     * on; while the clock is below suppressSyncUntil the sync is skipped but the interval still
     * advances.
     */
    public long nextSyncTime = 0L;
    public long suppressSyncUntil = 0L;
    public boolean syncPending;
    /**
     * One record per address, created in the constructor, so every sync method can index it
     * without a null check.
     */
    public SyncRecord[] unitSyncRecords = new SyncRecord[CBusNetwork.unitCapacity];
    public boolean autoSync = true;
    public long lastActivity;

    // Sync phases; values of zero and above are the next unit address to sync
    public static final int PHASE_START = -6;
    public static final int PHASE_TOPOLOGY = -5;
    public static final int PHASE_APPLICATIONS = -4;
    public static final int PHASE_MMI = -3;
    public static final int PHASE_PCI = -2;
    public static final int PHASE_BRIDGES = -1;
    public static final int PHASE_IDLE = 0;
    /**
     * Holds one of the PHASE constants, or a unit address when it is zero or above; runSyncPhase
     * reads it to choose the step and stores the step's result back into it.
     */
    public int syncPhase = -6;
    /**
     * initApplications creates the catalogued applications only on the first successful sync after
     * construction, then clears this flag.
     */
    public boolean startupPending = true;
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    /**
     * Set from countAndFlagUnits after an MMI, from scanUnits after a full scan, or from
     * findFirstSyncedUnit; syncUnit uses it in its progress messages and unitSync uses it for its
     * failure threshold.
     */
    public int unitCount = 0;
    /**
     * Counted up by identifyAndCount during a full scan and copied into unitCount when that scan
     * succeeds.
     */
    public int identifiedUnits = 0;
    public int unitSyncIndex = 0;
    /**
     * Counts discovery passes since the last open; discoverNetwork clears syncRequested from the
     * second pass on, and a successful open resets it to zero.
     */
    public int discoveryCount = 0;
    public boolean syncFailed = false;
    /**
     * Indexes syncStateNames; changed only through setSyncState so that each change is logged
     * once.
     */
    public int syncState = 0;
    public static final int SYNC_IDLE = 0;
    /**
     * Shares the value 0 with SYNC_IDLE, so both names map to "idle" in syncStateNames.
     */
    public static final int SYNC_STOPPED = 0;
    public static final int SYNC_INIT = 1;
    public static final int SYNC_MMI = 2;
    public static final int SYNC_TVS = 3;
    public static final int SYNC_PCI = 4;
    public static final int SYNC_BRIDGE = 5;
    public static final int SYNC_UNITS = 6;
    public static final int SYNC_APP = 7;
    public static final int SYNC_LAST = 7;
    /**
     * Position in this array must match the SYNC_ constant values 0..7, because getSyncStateName
     * indexes it directly with syncState.
     */
    public String[] syncStateNames = { "idle", "init", "mmi", "tvs", "pci", "bridge", "units", "app" };
    public long lastRefresh;
    public long lastCheck;
    public long syncStartedAt;
    public CounterMap commandStats = new CounterMap();
    public boolean commsDebug = false;
    public PrintWriter commsDebugWriter;
    public boolean stopRequested = false;
    public boolean checkOnly = false;
    public Object machineLock = new Object();
    /**
     * Lets only one of syncNetwork, nextSyncDelay, flushObjects or checkUnravel run at a time;
     * each treats a non-null result from lock as the lock being held by another owner.
     */
    public ObjectLock syncLock = new ObjectLock();
    /**
     * Set only in mmiSync; runSyncPhase returns it as the wait before the next step after the MMI
     * phase and after each unit or bridge step.
     */
    private long retryDelay = 0L;
    /**
     * Set by collectNonRootUnits to the bridge that reports itself as root; null until that method
     * runs or when no root bridge is present.
     */
    public CBusNetworkView rootBridge = null;
    /**
     * Addresses reserved here are skipped by findFreeAddress; unravel reserves the original PCI
     * and bridge addresses so that no other unit is moved onto them.
     */
    public boolean[] reservedAddresses = new boolean[CBusNetwork.unitCapacity];

    // Properties
    //

    public StringParameter applicationsProperty = new StringParameter("Applications", "List of applications on this network", 2, 8, new ParameterMethod() {
        @Override
        public final void start() {
            applicationsProperty.value = CBusNetwork.applicationAddressesOf(CBusNetwork.this);
        }
    }, "");
    public StringParameter typeProperty = new StringParameter("Type", "Type of network interface", 2, 8, new ParameterMethod() {
        @Override
        public final void start() {
            typeProperty.value = interfaceType;
        }
    }, "");
    public StringParameter nameProperty = new StringParameter("Name", "Name of this network", 2, 8, new ParameterMethod() {
        @Override
        public final void start() {
            nameProperty.value = name;
        }
    }, "");
    /**
     * This and InterfaceAddress are bound to the same interfaceAddress field, so writing either
     * one changes what both report.
     */
    public StringParameter interfaceProperty = new StringParameter("Interface", "Address of the interface for this network", 2, 4, new ParameterMethod() {
        @Override
        public final void start() {
            interfaceProperty.value = interfaceAddress;
        }

        @Override
        public final void stop() {
            interfaceAddress = interfaceProperty.value;
        }
    }, "");
    public StringParameter interfaceAddressProperty = new StringParameter("InterfaceAddress", "Address of the interface for this network", 2, 4, new ParameterMethod() {
        @Override
        public final void start() {
            interfaceAddressProperty.value = interfaceAddress;
        }

        @Override
        public final void stop() {
            interfaceAddress = interfaceAddressProperty.value;
        }
    }, "");
    public StringParameter interfaceStateProperty = new StringParameter("InterfaceState", "The current state of this interface", 2, 8, new ParameterMethod() {
        @Override
        public final void start() {
            interfaceStateProperty.value = CBusNetwork.interfaceStateOf(CBusNetwork.this);
        }
    }, "unknown");
    public StringParameter targetInterfaceStateProperty = new StringParameter("TargetInterfaceState", "The current state of this interface", 2, 8, new ParameterMethod() {
        @Override
        public final void start() {
            targetInterfaceStateProperty.value = targetState;
        }
    }, "unknown");
    /**
     * Writing the options also reruns loadConfig, so project settings are read again straight
     * after the options change.
     */
    public StringParameter optionsProperty = new StringParameter("Options", "The interface options for this interface", 2, 3, new ParameterMethod() {
        @Override
        public final void start() {
            optionsProperty.value = interfaceOptions;
        }

        @Override
        public final void stop() {
            interfaceOptions = optionsProperty.value;
            loadConfig();
        }
    }, "");
    public StringParameter unitsProperty = new StringParameter("Units", "The list of units that are in this network", 2, 8, new ParameterMethod() {
        @Override
        public final void start() {
            unitsProperty.value = CBusNetwork.unitAddressesOf(CBusNetwork.this);
        }
    }, "");
    public StringParameter groupsProperty = new StringParameter("Groups", "The list of groups in the DEFAULT application", 2, 8, new ParameterMethod() {
        @Override
        public final void start() {
            groupsProperty.value = CBusNetwork.groupNamesOf(CBusNetwork.this);
        }
    }, "");
    /**
     * TxQ and RxQ ask the sender to dump the named queue; they report null while the interface is
     * closed and no sender exists.
     */
    public StringParameter txQueueProperty = new StringParameter("TxQ", "List of the commands in the transmit queue", 5, 8, new ParameterMethod() {
        @Override
        public final void start() {
            txQueueProperty.value = getPciValue("tx");
        }
    }, "");
    public StringParameter rxQueueProperty = new StringParameter("RxQ", "List of the commands waiting for responses", 5, 8, new ParameterMethod() {
        @Override
        public final void start() {
            rxQueueProperty.value = getPciValue("rx");
        }
    }, "");
    public StringParameter statsProperty = new StringParameter("Stats", "List of statistics for this interface", 2, 8, new ParameterMethod() {
        @Override
        public final void start() {
            statsProperty.value = commandStats.dump();
        }
    }, "");
    /**
     * Reports the lowest address with no unit object; when all 256 slots are filled the method
     * returns without assigning, so the previous value stays.
     */
    public IntegerParameter freeUnitProperty = new IntegerParameter("FreeUnit", "The next free unit address on this network", 2, 8, new ParameterMethod() {
        @Override
        public final void start() {
            for (int i = 0; i < CBusNetwork.unitCapacity; i++) {
                if (units[i] == null) {
                    freeUnitProperty.value = i;
                    return;
                }
            }
        }
    }, 0, 0, unitCapacity);
    /**
     * Same scan as FreeUnit but over the application table.
     */
    public IntegerParameter freeApplicationProperty = new IntegerParameter("FreeApplication", "The next free application address on this network", 2, 8, new ParameterMethod() {
        @Override
        public final void start() {
            for (int i = 0; i < CBusNetwork.applicationCapacity; i++) {
                if (applications[i] == null) {
                    freeApplicationProperty.value = i;
                    return;
                }
            }
        }
    }, 0, 0, applicationCapacity);
    /**
     * Value is in seconds; runPeriodicSync multiplies it by 1000, so the default 300 gives 300000
     * ms between periodic syncs.
     */
    public IntegerParameter syncTimeProperty = new IntegerParameter("SyncTime", "The time  between full network sync operations", 2, 3, new ParameterMethod() {
        @Override
        public final void start() {
            syncTimeProperty.value = syncIntervalSeconds;
        }

        @Override
        public final void stop() {
            syncIntervalSeconds = syncTimeProperty.value;
        }
    }, 300, 0, Integer.MAX_VALUE);
    /**
     * retries is read live by moveUnit and can be overridden for the length of a syncNetwork or
     * checkUnravel call, which restore the saved value afterwards.
     */
    public IntegerParameter retriesProperty = new IntegerParameter("Retries", "The number of retries made before a command fails", 2, 3, new ParameterMethod() {
        @Override
        public final void start() {
            retriesProperty.value = retries;
        }

        @Override
        public final void stop() {
            retries = retriesProperty.value;
        }
    }, 2, 0, Integer.MAX_VALUE);
    public IntegerParameter responseDelayProperty = new IntegerParameter("ResponseDelay", "Time in ms to delay before a command is retried.", 2, 3, new ParameterMethod() {
        @Override
        public final void start() {
            responseDelayProperty.value = responseDelayMs;
        }

        @Override
        public final void stop() {
            responseDelayMs = responseDelayProperty.value;
        }
    }, 3000, 0, Integer.MAX_VALUE);
    public IntegerParameter lspProperty = new IntegerParameter("LSP", "The count of Lost Sync Packets", 2, 8, new ParameterMethod() {
        @Override
        public final void start() {
            lspProperty.value = lostSyncPackets;
        }
    }, 0, 0, Integer.MAX_VALUE);
    /**
     * Limited to 0..applicationCapacity - 1 because the value is used directly as an index into
     * applications by the AllOn, AllOff and group accessors.
     */
    public IntegerParameter defaultApplicationProperty = new IntegerParameter("DefaultApplication", "The default application for this network", 2, 3, new ParameterMethod() {
        @Override
        public final void start() {
            defaultApplicationProperty.value = defaultApplication;
        }

        @Override
        public final void stop() {
            defaultApplication = defaultApplicationProperty.value;
        }
    }, 0, 0, applicationCapacity - 1);
    /**
     * Reports false whenever no sender exists, whatever the transmitter state was before close.
     */
    public BooleanParameter txEnableProperty = new BooleanParameter("TxEnable", "True if the transmitter is enabled", 2, 8, new ParameterMethod() {
        @Override
        public final void start() {
            txEnableProperty.value = (sender != null) ? sender.txEnabled : false;
        }
    }, false);
    public BooleanParameter quickDetectProperty = new BooleanParameter("QuickDetect", "If set to yes, perform continuous install MMIs looking for new units.", 2, 3, new ParameterMethod() {
        @Override
        public final void start() {
        }

        @Override
        public final void stop() {
            // Turning the option on moves the sync phase straight to the MMI step and interrupts
            // the scheduler so that it runs that step without waiting out its current delay;
            // turning it off changes nothing here.
            if (quickDetectProperty.value) {
                syncPhase = PHASE_MMI;
                if (scheduler != null) {
                    scheduler.interruptThread();
                }
            }
        }
    }, false);
    /**
     * Its start and stop do nothing, so the value is only stored; syncUnit decides about database
     * updates from the unit-auto-update-db project setting.
     */
    public BooleanParameter autoUpdateProperty = new BooleanParameter("AutoUpdate", "If set to yes, automatically update the tag database for a new unit.", 5, 5, new ParameterMethod() {
        @Override
        public final void start() {
        }

        @Override
        public final void stop() {
        }
    }, false);
    /**
     * Read back as true only while retries is exactly 0; writing true sets retries to 0 and
     * writing false sets it to 2, so a custom retry count such as 5 reads as false and is replaced
     * by 2 when false is written.
     */
    public BooleanParameter fastResponseProperty = new BooleanParameter("FastResponse", "If set to yes, retries and timeouts are shortened to give quick responses.", 5, 5, new ParameterMethod() {
        @Override
        public final void start() {
            fastResponseProperty.value = (retries == 0);
        }

        @Override
        public final void stop() {
            retries = fastResponseProperty.value ? 0 : 2;
        }
    }, false);
    public BooleanParameter shortSyncProperty = new BooleanParameter("ShortSync", "If set to yes, perform only sync to type-version-serial.", 2, 3, new ParameterMethod() {
    }, false);
    /**
     * Read by discoverNetwork; when on, any MMI error flag in unitSyncRecords triggers a full
     * unravel inside the sync.
     */
    public BooleanParameter autoUnravelProperty = new BooleanParameter("AutoUnravel", "If set to yes, will perform automatic unravels when errors are detected in sync operations.", 5, 5, new ParameterMethod() {
        @Override
        public final void start() {
        }

        @Override
        public final void stop() {
        }
    }, false);
    /**
     * start and stop mirror the autoSync field, which getAutoSync and setAutoSync also read and
     * write.
     */
    public BooleanParameter autoSyncProperty = new BooleanParameter("AutoSync", "If set to yes, will perform automatic network synchronisations.", 5, 5, new ParameterMethod() {
        @Override
        public final void start() {
            autoSyncProperty.value = autoSync;
        }

        @Override
        public final void stop() {
            autoSync = autoSyncProperty.value;
        }
    }, true);

    // Methods
    //

    public ExposedMethod syncAction = new ExposedMethod("Sync", "Synchronise this network immediately", 4, new ParameterMethod() {
        @Override
        public final ValueHolder invoke(StringTokenizer arguments, UnravelCheckListener listener) {
            // Ignores its arguments and runs the blocking full sync; the result holds true only
            // when syncNetworkFull reports success.
            boolean ok = syncNetworkFull();
            return new ValueHolder(ok);
        }
    });
    /**
     * Failures come back as the exception message inside the ValueHolder rather than as a thrown
     * error, and success as true; the listener makes the open run in the foreground.
     */
    public ExposedMethod openAction = new ExposedMethod("Open", "Open this network immediately", 4, new ParameterMethod() {
        @Override
        public final ValueHolder invoke(StringTokenizer arguments, UnravelCheckListener l) {
            try {
                openNetwork(l);
            } catch (CBusNetworkException e) {
                return new ValueHolder(e.getMessage());
            }

            return new ValueHolder(true);
        }
    });
    /**
     * Mirrors Open: a foreground close that reports its failure message in the ValueHolder.
     */
    public ExposedMethod closeAction = new ExposedMethod("Close", "Close this network immediately", 4, new ParameterMethod() {
        @Override
        public final ValueHolder invoke(StringTokenizer arguments, UnravelCheckListener l) {
            try {
                closeNetwork(l);
            } catch (CBusNetworkException e) {
                return new ValueHolder(e.getMessage());
            }

            return new ValueHolder(true);
        }
    });
    public ExposedMethod allOnAction = new ExposedMethod("AllOn", "Turn on all unprotected groups in the default application", 3, new ParameterMethod() {
        @Override
        public final ValueHolder invoke(StringTokenizer arguments, UnravelCheckListener listener) throws MethodException {
            // Only a lighting application as the default can switch all groups; with any other or
            // no default application nothing is sent, yet the method still reports true.
            if (applications[defaultApplication] instanceof CBusLightingApplication) {
                ((CBusLightingApplication) applications[defaultApplication]).applyToAllGroups(true, listener != null ? listener.owner : null);
            }
            return new ValueHolder(true);
        }
    });
    public ExposedMethod allOffAction = new ExposedMethod("AllOff", "Turn off all unprotected groups in the default application", 3, new ParameterMethod() {
        @Override
        public final ValueHolder invoke(StringTokenizer arguments, UnravelCheckListener listener) throws MethodException {
            if (applications[defaultApplication] instanceof CBusLightingApplication) {
                ((CBusLightingApplication) applications[defaultApplication]).applyToAllGroups(false, listener != null ? listener.owner : null);
            }
            return new ValueHolder(true);
        }
    });
    public ExposedMethod allRampAction = new ExposedMethod("AllRamp", "Ramp all unprotected groups in the default application", 3, new ParameterMethod() {
        @Override
        public final ValueHolder invoke(StringTokenizer arguments, UnravelCheckListener listener) throws MethodException {
            // The ramp goes through rampAllGroups, which throws MethodException when no default
            // application exists.
            CBusNetwork.rampAllGroupsOf(CBusNetwork.this, arguments);
            return new ValueHolder(true);
        }
    });
    public ExposedMethod unravelAction = new ExposedMethod("Unravel", "Detect and re-address duplicate units on this network", 5, new ParameterMethod() {
        @Override
        public final ValueHolder invoke(StringTokenizer arguments, UnravelCheckListener listener) throws MethodException {
            // Passes the raw arguments on, so an optional first token picks a single unit address
            // to unravel.
            return new ValueHolder(unravel(arguments, listener));
        }
    });

    // extended properties
    //
    public StringParameter syncStateProperty = new StringParameter("SyncState", "Get the sync state for this network", 2, 8, new ParameterMethod() {
        @Override
        public final void start() {
            // Shows the name for the current syncState, such as "mmi" while the MMI phase runs.
            syncStateProperty.value = getSyncStateName();
        }
    }, "");
    public StringParameter xStateProperty = new StringParameter("XState", "Get the extended state for this network", 2, 8, new ParameterMethod() {
        @Override
        public final void start() {
            // Joins the interface state name and sync state name with a plus, for example a
            // running network in the unit phase gives the running state name followed by "+units".
            xStateProperty.value = getStateName() + "+" + getSyncStateName();
        }
    }, "");

    /**
     * Together with lastFailedAddress this tracks repeated command failures; onCommandSent clears
     * both on any successful send.
     */
    public int consecutiveFailures;
    public int lastFailedAddress;

    /**
     * Registers every property and method first, then records the interface details; the options
     * are not parsed here, because loadConfig runs only when the machine thread starts, when the
     * network opens, or when Options is written.
     */
    public CBusNetwork(Project project, String type, String address, String name, String options) {

        parameters.addParameter(applicationsProperty);
        parameters.addParameter(typeProperty);
        parameters.addParameter(nameProperty);
        parameters.addParameter(interfaceProperty);
        parameters.addParameter(interfaceAddressProperty);
        parameters.addParameter(interfaceStateProperty);
        parameters.addParameter(targetInterfaceStateProperty);
        parameters.addParameter(optionsProperty);
        parameters.addParameter(unitsProperty);
        parameters.addParameter(groupsProperty);
        parameters.addParameter(txQueueProperty);
        parameters.addParameter(rxQueueProperty);
        parameters.addParameter(statsProperty);
        parameters.addParameter(freeUnitProperty);
        parameters.addParameter(freeApplicationProperty);
        parameters.addParameter(syncTimeProperty);
        parameters.addParameter(retriesProperty);
        parameters.addParameter(responseDelayProperty);
        parameters.addParameter(lspProperty);
        parameters.addParameter(defaultApplicationProperty);
        parameters.addParameter(txEnableProperty);
        parameters.addParameter(quickDetectProperty);
        parameters.addParameter(autoUpdateProperty);
        parameters.addParameter(fastResponseProperty);
        parameters.addParameter(shortSyncProperty);
        parameters.addParameter(autoUnravelProperty);
        parameters.addParameter(autoSyncProperty);

        methods.register(syncAction);
        methods.register(openAction);
        methods.register(closeAction);
        methods.register(allOnAction);
        methods.register(allOffAction);
        methods.register(allRampAction);
        methods.register(unravelAction);

        parameters.addParameter(syncStateProperty);
        parameters.addParameter(xStateProperty);

        consecutiveFailures = 0;
        lastFailedAddress = -1;

        this.project = project;
        this.name = name;
        interfaceType = type;
        interfaceAddress = address;
        interfaceOptions = options;

        // interfaceState already holds stateClosed from its field initializer, so this call finds
        // no change and logs nothing.
        setInterfaceState(stateClosed);
        sequenceCounter = new IntegerQueue();
        if (name != null) {
            // Only a named network registers its name with the settings object, with the owning
            // project passed along.
            settings.setName(this.name, project, false);
            if (commsDebug) {
                try {
                    commsDebugWriter = new PrintWriter(new FileWriter("comm-debug-" + this.name, false));
                } catch (IOException e) {
                }
            }
        }

        // Every record must exist before any sync or scan runs, because those methods read
        // unitSyncRecords[i] for every address without checking for null.
        for (int i = 0; i < unitCapacity; ++i) {
            unitSyncRecords[i] = new SyncRecord();
        }
    }

    public static String identity(String s) {
        // Returns its argument unchanged.
        return s;
    }

    /**
     * Each numeric setting is parsed on its own; a bad value reverts that one field to its default
     * and logs a syntax error while the rest keep loading. Boolean settings count as true only for
     * a case-insensitive "yes", so any other text gives false.
     */
    public void loadConfig() {
        try {
            syncIntervalSeconds = Integer.parseInt(getProjectSetting("sync-time", "300"));
        } catch (NumberFormatException e) {
            syncIntervalSeconds = 300;
            Log.logEvent(3, 935, settings, "Syntax error: bad sync-time value in C-Gate config");
        }
        try {
            // The startup delay is parsed only to report a syntax error; the number itself is not
            // stored.
            Integer.parseInt(getProjectSetting("startup-delay", "0"));
        } catch (NumberFormatException e) {
            Log.logEvent(3, 935, settings, "Syntax error: bad startup-delay value in C-Gate config");
        }
        try {
            // A bad value here falls back to 56, the same default as the field initializer and the
            // cbus-application fallback.
            defaultApplication = Integer.parseInt(getProjectSetting("cbus-application", "56"));
        } catch (NumberFormatException e) {
            defaultApplication = 56;
            Log.logEvent(3, 935, settings, "Syntax error: bad application value in C-Gate config");
        }

        try {
            responseDelayMs = Integer.parseInt(getProjectSetting("response-delay", "3000"));
        } catch (NumberFormatException e) {
            responseDelayMs = 3000;
            Log.logEvent(3, 935, settings, "Syntax error: bad response-delay value in C-Gate config");
        }
        try {
            retries = Integer.parseInt(getProjectSetting("network.retries", "2"));
        } catch (NumberFormatException e) {
            retries = 2;
            Log.logEvent(3, 935, settings, "Syntax error: bad network.retries value in C-Gate config");
        }
        try {
            maxCommandFailures = Integer.parseInt(getProjectSetting("network.error.commands-failed", "2"));
        } catch (NumberFormatException e) {
            maxCommandFailures = 2;
            Log.logEvent(3, 935, settings, "Syntax error: bad network.error.commands-failed value in C-Gate config");
        }
        try {
            txDelayMs = Integer.parseInt(getProjectSetting("cbus-tx-delay", "250"));
        } catch (NumberFormatException e) {
            txDelayMs = 250;
            Log.logEvent(3, 935, settings, "Syntax error: bad response-delay value in C-Gate config");
        }
        try {
            // The comparison cannot throw NumberFormatException, so this catch never runs; a
            // missing setting gives true through the "yes" default.
            reportNewObjects = getProjectSetting("report-new-objects", "yes").equalsIgnoreCase("yes");
        } catch (NumberFormatException e) {
            txDelayMs = 250;
            Log.logEvent(3, 935, settings, "Syntax error: bad response-delay value in C-Gate config");
        }

        // Controls whether scheduleReopen and scheduleDefaultReopen arrange an automatic reopen
        // after a failure.
        autoReopen = getProjectSetting("auto-reopen", "yes").equalsIgnoreCase("yes");
        try {
            reopenDelayMs = Integer.parseInt(getProjectSetting("reopen-delay", "15000"));
        } catch (NumberFormatException e) {
            reopenDelayMs = 15000;
            Log.logEvent(3, 935, settings, "Syntax error: bad reopen-delay value in C-Gate config");
        }

        speedWrite = getProjectSetting("speed-write", "no").equalsIgnoreCase("yes");
        pciFlowControl = getProjectSetting("pci-flow-control", "yes").equalsIgnoreCase("yes");
        localFlowControl = getProjectSetting("local-flow-control", "no").equalsIgnoreCase("yes");
        syncFastPci = getProjectSetting("sync-fast-pci", "yes").equalsIgnoreCase("yes");
        commsDebug = getProjectSetting("comms-debug", "no").equalsIgnoreCase("yes");
        useQueueSweeper = getProjectSetting("use-queue-sweeper", "yes").equalsIgnoreCase("yes");
        allowFastStart = getProjectSetting("allow-fast-start", "yes").equalsIgnoreCase("yes");
        applicationConnect = getProjectSetting("network.application-connect", "yes").equalsIgnoreCase("yes");
    }

    public final boolean getCommsDebug() {
        return commsDebug;
    }

    public final boolean getReportNewObjects() {
        return reportNewObjects;
    }

    public final boolean getLocalFlowControl() {
        return localFlowControl;
    }

    public final boolean getSyncFastPci() {
        return syncFastPci;
    }

    public final PrintWriter getCommsDebugWriter() {
        return commsDebugWriter;
    }

    public final int getResponseDelayMs() {
        return responseDelayMs;
    }

    public static synchronized void incrementInstances() {
        instanceCount++;
    }

    // ----------------------------------------------------------------
    // Open method:
    // Open the interface.
    // A null listener is used to request a background open.
    // ----------------------------------------------------------------

    public final void openNetwork(UnravelCheckListener listener) throws CBusNetworkException {
        // A non-null listener makes this a foreground open: it claims the single operation flag,
        // starts collecting progress messages and fails fast if another open or close holds the
        // flag. A null listener only sets the target and returns at once.
        if (listener != null) {
            if (!tryBeginOperation()) {
                throw new CBusNetworkOperationInProgressException("Another operation in progress");
            }
            synchronized (pendingMessages) {
                pendingMessages.removeAllElements();
                collecting = true;
                errored = false;
            }
        }

        // Clears any scheduled reopen and the discovery count before the target is set to running,
        // so a stale reopen does not flip the state machine on its own.
        resetOpenState();

        setTargetState(targetRunning);

        // Ensure that the machine is running
        if (netMachineThread == null) {
            // The same runnable also serves the discover thread, but only the thread stored here
            // keeps the state loop alive.
            netMachineThread = new Thread(this, "CBusNetwork.netMachine");
            netMachineThread.start();
        }

        if (listener != null) {
            // Polls every 100 ms, passing queued progress messages to the listener in order, until
            // the interface reaches running or the machine records an error; with no error and no
            // state change this wait has no time limit.
            do {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }

                synchronized (pendingMessages) {
                    while (!pendingMessages.isEmpty()) {
                        String nextMessage = (String) pendingMessages.remove(0);
                        listener.onMessage(nextMessage);
                    }
                }
            } while (!interfaceState.equals(stateRunning) && !errored);
        }

        if (listener == null) {
            return;
        }

        // The error flag and message come from recordError, which only records while collecting is
        // true, so only foreground opens report failures this way.
        if (errored) {
            collecting = false;
            pendingMessages.removeAllElements();
            errored = false;
            endOperation();
            throw new CBusNetworkException("Open failed: " + errorMessage);
        } else {
            collecting = false;
            endOperation();
        }
    }

    /**
     * Check and set happen together under operationLock, so two callers racing to open or close
     * cannot both get true.
     */
    private boolean tryBeginOperation() {
        synchronized (operationLock) {
            if (!operationActive) {
                operationActive = true;
                return true;
            }
        }
        return false;
    }

    private void endOperation() {
        synchronized (operationLock) {
            operationActive = false;
        }
    }

    // ----------------------------------------------------------------
    // netMachine method:
    // This method and all that it calls are to run in its own thread.
    // ----------------------------------------------------------------
    public void run() {
        // Settings are reloaded each time the machine thread starts, before the first state step.
        loadConfig();
        runStateMachine();
    }

    private void runStateMachine() {
        Thread callingThread = Thread.currentThread();

        // Sleeps 500 ms per pass while the interface already sits at the target state, so a new
        // target is picked up within about half a second.
        while (callingThread == netMachineThread) {
            if (targetState.equals(interfaceState)) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                continue;
            }
            stepStateMachine();
        }
    }

    /**
     * A plain field write with no wakeup; the machine notices it on its next pass, and
     * closeNetwork interrupts the thread to cut the sleep short.
     */
    public final void setTargetState(String target) {
        targetState = target;
    }

    // ----------------------------------------------------------------
    // stepStateMachine method:
    // Moves the interface state one step towards the target state.
    // ----------------------------------------------------------------

    private void stepStateMachine() {
        // One step runs at a time under machineLock, and each branch advances interfaceState by at
        // most one state.
        synchronized (machineLock) {
            if (targetState.equals(targetRunning)) {
                // wait until a scheduled reopen is due
                if (System.currentTimeMillis() < reopenTime) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    return;
                }

                // From closed the first step only enters opening and reports progress; the port is
                // opened on the next step.
                if (interfaceState.equals(stateClosed)) {
                    setInterfaceState(stateOpening);
                    changeStateTo(1, "Interface Opening");
                    logProgress("initializing");
                } else if (interfaceState.equals(stateOpening)) {
                    // Settings are reloaded before the port opens so that the tx delay, flow
                    // control and queue-sweeper choices used by startThreads are current.
                    loadConfig();
                    logProgress("opening port");
                    requestFastStart();
                    try {
                        openStream();
                    } catch (CBusNetworkNoPortException e) {
                        Log.logEvent(1, 911, settings, "C-Bus interface (no such port):" + interfaceAddress);
                        setSequenceCounter(841);
                        setSequenceCounter(820);
                        recordError("no such port");
                        scheduleReopen(reopenDelayMs);
                        setInterfaceState(stateClosing);
                        return;
                    } catch (CBusNetworkPortInUseException e) {
                        Log.logEvent(1, 911, settings, "C-Bus interface (port in use):" + interfaceAddress);
                        setSequenceCounter(841);
                        setSequenceCounter(820);
                        recordError("port in use");
                        scheduleReopen(reopenDelayMs);
                        setInterfaceState(stateClosing);
                        return;
                    } catch (CBusNetworkPortFailureException e) {
                        Log.logEvent(1, 911, settings, "C-Bus interface (port failure (" + e.getMessage() + ")):" + interfaceAddress);
                        setSequenceCounter(841);
                        setSequenceCounter(820);
                        recordError("failure opening port");
                        scheduleReopen(reopenDelayMs);
                        setInterfaceState(stateClosing);
                        return;
                    } catch (CBusNetworkStreamFailureException e) {
                        Log.logEvent(1, 911, settings, "C-Bus interface (Stream failure):" + interfaceAddress + " " + e.getMessage());
                        setSequenceCounter(841);
                        setSequenceCounter(820);
                        recordError("error opening streams (" + e.getMessage() + ")");
                        scheduleReopen(reopenDelayMs);
                        setInterfaceState(stateClosing);
                        return;
                    } catch (CBusNetworkException e) {
                        Log.logEvent(1, 911, settings, "C-Bus interface:" + interfaceAddress);
                        setSequenceCounter(841);
                        setSequenceCounter(820);
                        recordError("general error (" + e.getMessage() + ")");
                        scheduleReopen(reopenDelayMs);
                        setInterfaceState(stateClosing);
                        return;
                    }
                    try {
                        logProgress("starting network threads");
                        // Threads start only after the streams exist, because startThreads passes
                        // the streams to the receiver and sender.
                        startThreads();
                    } catch (CBusNetworkException e) {
                        recordError("unable to start network");
                        scheduleReopen(reopenDelayMs);
                        setInterfaceState(stateClosing);
                        return;
                    }
                    try {
                        logProgress("pci reset");
                        // The PCI reset needs the sender and reader threads, since its commands
                        // are dispatched through them.
                        initializePci();
                    } catch (CBusNetworkException e) {
                        recordError("pci reset failed: " + e.getMessage());
                        scheduleReopen(reopenDelayMs);
                        setInterfaceState(stateClosing);
                        return;
                    }
                    logProgress("open complete");
                    try {
                        onOpenComplete();
                    } catch (CBusNetworkException e) {
                        recordError(e.getMessage());
                        // A failure in the subclass hook asks for a reopen after 2000 ms, shorter
                        // than the configured reopen delay used for port failures.
                        scheduleReopen(2000);
                        setInterfaceState(stateClosing);
                        return;
                    }
                    try {
                        // Bridge reconnection failures are recorded but do not stop the open, so
                        // the interface still reaches running.
                        reconnectBridges(true, null, "");
                    } catch (CBusNetworkException e) {
                        recordError(e.getMessage());
                    }
                    setInterfaceState(stateRunning);
                    changeStateTo(2, "Interface Opened");
                    // A completed open cancels any pending reopen and restarts the discovery count
                    // from zero.
                    reopenPending = false;
                    discoveryCount = 0;
                } else if (interfaceState.equals(stateClosing)) {
                    // Reaching closing while the target is still running, which happens after an
                    // open failure, turns the target to closed so that the close branch finishes
                    // the teardown.
                    targetState = targetClosed;
                } else if (interfaceState.equals("streamsclosed")) {
                    // Streams closed while the target is running means a reopen was requested, so
                    // the machine goes straight back to opening without passing through closed.
                    setInterfaceState(stateOpening);
                } else if (!interfaceState.equals(stateRunning)) {
                    Log.logEvent(1, 911, settings, "C-Bus interface in unknown interfaceState: " + interfaceState);
                }
            } else if (targetState.equals(targetClosed)) {
                // When a reopen is pending the target flips back to running and the loop keeps
                // going; otherwise clearing netMachineThread ends the loop after this step.
                if (interfaceState.equals(stateClosed)) {
                    if (reopenPending) {
                        targetState = targetRunning;
                    } else {
                        netMachineThread = null;
                    }
                    setInterfaceState(stateClosed);
                    changeStateTo(1, "Interface Closed");
                } else if (interfaceState.equals(stateOpening)) {
                    if (reopenPending) {
                        targetState = targetRunning;
                    } else {
                        netMachineThread = null;
                    }
                    setInterfaceState(stateClosed);
                    changeStateTo(1, "Interface Closed");
                } else if (interfaceState.equals(stateClosing)) {
                    // Units are stopped first, which also closes far bridge networks, then
                    // threads, then streams; if any of that throws, the threads and streams are
                    // stopped again without stopUnits, and only a second failure is recorded.
                    logProgress("stopping threads");
                    try {
                        stopUnits();
                        stopThreads();
                        logProgress("threads stopped");
                        logProgress("closing streams");
                        closeStream();
                    } catch (Exception e) {
                        try {
                            stopThreads();
                            logProgress("threads stopped");
                            logProgress("closing streams");
                            closeStream();
                        } catch (Exception e2) {
                            recordError("close failed: " + e2.getMessage());
                        }
                    }
                    setInterfaceState(stateStreamsClosed);
                } else if (interfaceState.equals(stateStreamsClosed)) {
                    // Completing the close decides between a pending reopen, which turns the
                    // target back to running, and ending the machine thread.
                    setInterfaceState(stateClosed);
                    changeStateTo(1, "Interface Closed");
                    if (reopenPending) {
                        targetState = targetRunning;
                    } else {
                        netMachineThread = null;
                    }
                } else if (interfaceState.equals(stateRunning)) {
                    // A running interface takes one step to closing; the teardown itself happens
                    // on the next step.
                    logProgress("starting close");
                    setInterfaceState(stateClosing);
                }
            }
        }
    }

    private void logProgress(String message) {
        // Messages are queued only during a foreground open or close; in the background they are
        // dropped.
        if (!collecting) {
            return;
        }
        synchronized (pendingMessages) {
            pendingMessages.add(message);
        }
    }

    private void recordError(String message) {
        // Background errors are neither stored nor flagged; only a waiting open or close caller
        // sees them.
        if (collecting) {
            errorMessage = message;
            errored = true;
        }
    }

    /**
     * Called after the PCI reset and before bridge reconnection; a subclass can throw to abort the
     * open, which then schedules a reopen after 2000 ms.
     */
    public void onOpenComplete() throws CBusNetworkException {
    }

    public final void logInfo(String message) {
        Log.logEvent(8, 702, settings, "[" + name + "] " + message);
    }

    /**
     * Creates a unit without syncing it to the device; the unit is returned only when the slot was
     * empty and the catalog produced a CBusUnit, otherwise null.
     */
    public final CBusUnit createPhantomUnit(int address, String type, String version) throws CBusNetworkException {
        CBusUnit unit;
        if (createUnitInSlot(address, type, version, true) && (unit = units[address]) instanceof CBusUnit) {
            units[address] = unit;

            String addressDescription = Integer.toString(address);
            logInfo("automatic phantom unit created at address " + addressDescription);

            return unit;
        }
        return null;
    }

    private CBusUnit getOrCreateBridge(int address, boolean createMissing) throws CBusNetworkException {
        // A missing unit becomes a phantom bridge with a fixed type and version only when
        // createMissing is true; any unit that is not a bridge view gives null.
        CBusUnit unit = getUnit(address);
        if (unit == null && createMissing) {
            unit = createPhantomUnit(address, "BRIDGE2N", "4.4.00");
        }

        if (unit instanceof CBusNetworkView) {
            return unit;
        }
        return null;
    }

    /**
     * The new network is named after this one plus "/p/" plus the bridge address, for example
     * network "254" with a bridge at 12 gives "254/p/12" with network number "12", and is attached
     * to the bridge before being returned.
     */
    public final CBusPhantomBridgeNetwork createPhantomBridgeNetwork(CBusNetworkView bridge) throws CBusNetworkException {
        if (bridge != null) {
            String networkNumber = Integer.toString(bridge.getAddress());
            String networkName = name + "/p/" + networkNumber;
            CBusNetwork network;
            try {
                // A null network, a CBusNetworksException, or a network of any other class all end
                // in CBusNetworkException, so callers get either a phantom network or an
                // exception.
                network = project.networkManager.createNetwork(networkNumber, "com.brinono.cgate.cbus.net.CBusPhantomBridgeNetwork", networkName, "");
            } catch (CBusNetworksException e) {
                throw new CBusNetworkException("Unable to create phantom bridge network instance");
            }
            if (network == null) {
                throw new CBusNetworkException("Unable to create phantom bridge network instance");
            }
            if (network instanceof CBusPhantomBridgeNetwork) {
                bridge.setNetwork(network, false);
                logInfo("automatic phantom bridge network created at address " + networkNumber);
                return (CBusPhantomBridgeNetwork) network;
            }
            throw new CBusNetworkException("Created network of unexpected type instead of phantom bridge network");
        }
        return null;
    }

    /**
     * Used by routeResponse to find where a frame arriving through the bridge at this address
     * should go, creating a phantom bridge and network when allowed.
     */
    private CBusNetwork findBridgeNetwork(int address, boolean createPhantom) throws CBusNetworkException {
        CBusUnit unit = getOrCreateBridge(address, createPhantom);
        if (unit != null && (unit instanceof CBusNetworkView)) {
            return resolveBridgeNetwork((CBusNetworkView) unit, createPhantom);
        } else {
            return null;
        }
    }

    private CBusNetwork resolveBridgeNetwork(CBusNetworkView bridge, boolean createPhantom) throws CBusNetworkException {
        if (bridge != null) {
            // Tries the bridge's attached far network first, then a matching bridge network in the
            // project, and only then a new phantom network.
            CBusNetwork network = bridge.getFarNetwork();
            if (network == null) {
                network = findNetworkForBridge(bridge, null);
            }
            if (network == null && createPhantom) {
                network = createPhantomBridgeNetwork(bridge);
            }
            return network;
        } else {
            return null;
        }
    }

    /**
     * Walks every bridge unit and attaches it to the bridge network whose name matches its
     * address; the project's network list is built once, at the first bridge found, and reused for
     * the rest.
     */
    public final void reconnectBridges(boolean log, UnravelCheckListener listener, String prefix) throws CBusNetworkException {
        Vector bridgeNetworks = null;

        for (int i = 0; i < unitCapacity; ++i) {
            if (units[i] instanceof CBusNetworkView) {
                CBusNetworkView bridge = (CBusNetworkView) units[i];
                String strBridge = "bridge at address " + bridge.getAddress();
                String strResult = " has no corresponding network";

                if (bridgeNetworks == null) {
                    bridgeNetworks = listBridgeNetworks();
                }

                CBusNetwork network = findNetworkForBridge(bridge, bridgeNetworks);
                if (network != null) {
                    strResult = " reconnected to network " + network.name;
                }

                if (log) {
                    // The same result line goes to the progress queue when log is set and to the
                    // sync listener, with the prefix, when one is given.
                    logProgress(strBridge + strResult);
                }
                if (listener != null) {
                    logSync(listener, prefix + strBridge + strResult);
                }
            }
        }
    }

    public final CBusNetwork findNetworkForBridge(CBusNetworkView bridge, Vector bridgeNetworks) throws CBusNetworkException {
        if (bridgeNetworks == null) {
            bridgeNetworks = listBridgeNetworks();
        }
        for (Enumeration e = bridgeNetworks.elements(); e.hasMoreElements();) {
            CBusNetwork network = (CBusNetwork) e.nextElement();
            // Bridge networks are matched by their name read as a number equal to the bridge's
            // unit address, for example a network named "12" for a bridge at address 12; a name
            // that is not a number makes Integer.valueOf throw NumberFormatException out of this
            // method.
            if (Integer.valueOf(network.name).intValue() == bridge.getAddress()) {
                bridge.setNetwork(network, false);
                return network;
            }
        }
        return null;
    }

    /**
     * Returns the project's bridge networks other than this one; an absent project network list
     * gives an empty vector.
     */
    public final Vector listBridgeNetworks() {
        Vector allNetworks = project.getNetworks();
        Vector bridgeNetworks = new Vector<>();
        if (allNetworks != null) {
            for (Enumeration e = allNetworks.elements(); e.hasMoreElements();) {
                CBusNetwork network = (CBusNetwork) e.nextElement();
                if ((network instanceof CBusBridgeNetwork) && network != this) {
                    bridgeNetworks.add(network);
                }
            }
        }
        return bridgeNetworks;
    }

    public final void requestFastStart() {
        // Does nothing unless fast start is allowed; requestStop turns that off.
        if (allowFastStart) {
            syncRequested = true;
            if (project != null) {
                project.addNetwork(this);
            }
        }
    }

    public final void scheduleReopen(int delayMs) {
        // During a foreground operation a failure does not schedule a reopen; it clears reopen
        // state and sets the target to closed so that the waiting caller sees the failure. In the
        // background a reopen is scheduled only when auto-reopen is on.
        if (!collecting) {
            if (autoReopen) {
                reopenTime = System.currentTimeMillis() + delayMs;
                reopenPending = true;
                targetState = targetClosed;
            }
        } else {
            resetOpenState();
        }
    }

    /**
     * Also sets the target to closed, so a caller that wants the interface open must set the
     * target to running afterwards, as openNetwork does.
     */
    public final void resetOpenState() {
        reopenPending = false;
        discoveryCount = 0;
        targetState = targetClosed;
    }

    public void startThreads() throws CBusNetworkException {
        // Setting the next sync time to now makes the first periodic sync due as soon as the
        // scheduler runs.
        nextSyncTime = System.currentTimeMillis();
        syncPhase = PHASE_START;
        changeStateTo(1, "starting threads");
        // The receiver is built before the sender because the sender is given the receiver's
        // queue.
        reader = new CBusReceiver(this, inputStream);
        sender = new MessageSender(this, outputStream, txDelayMs, reader.queue);
        scheduler = new PollingThread(this);
        if (useQueueSweeper) {
            queueSweeper = new CommandQueueSweeper(this, sender, reader);
        }
    }

    /**
     * Stops the sweeper, scheduler, receiver and sender in that order and then clears all four
     * references, so later sends find no sender and return without sending.
     */
    public void stopThreads() throws CBusNetworkException {
        if (queueSweeper != null) {
            queueSweeper.stop();
        }
        if (scheduler != null) {
            scheduler.stop();
        }
        if (reader != null) {
            reader.stop();
        }
        if (sender != null) {
            sender.stop();
        }
        queueSweeper = null;
        scheduler = null;
        reader = null;
        sender = null;
    }

    /**
     * openStream method: Opens the network interface. Subclasses override this.
     */
    public void openStream() throws CBusNetworkException {
        // With this base version the open step fails as a stream failure and, with auto-reopen on,
        // keeps scheduling reopens.
        throw new CBusNetworkStreamFailureException("openStream not implemented in network class");
    }

    /**
     * closeStream method: Closes the network interface. Subclasses override this.
     */
    public void closeStream() throws CBusNetworkException {
        throw new CBusNetworkStreamFailureException("closeStream not implemented in network class");
    }

    /**
     * First sends a forced line command without confirmation and asks for the PCI address with no
     * retries; a single-value answer sets the address and marks it found. Otherwise it sends a
     * no-op, repeats the query in its other mode, and falls back to a forced level query when that
     * query does not complete, before ending with another line command.
     */
    public void initializePci() throws CBusNetworkException {
        DelimitedLineCommand m = new DelimitedLineCommand();
        m.network = this;
        m.forceSend = true;
        m.confirmRequired = false;
        m.sent = false;
        try {
            // A failure of this first command is ignored; it only prepares the line for the
            // queries that follow.
            m.send();
        } catch (CBusCommandException e1) {
        }

        int[] returnValue;
        ProductCodeConfig k = new ProductCodeConfig();
        k.network = this;
        k.retryLimit = 0;
        k.setProductCode(true);

        try {
            k.send();
        } catch (CBusCommandException e) {
        }
        if (k.complete && (returnValue = k.waitMillis(0)) != null && returnValue.length == 1) {
            setPciAddress(returnValue[0]);
            pciAddressFound = true;
            return;
        }

        // wait for pci
        //
        NoOpPacket qm = new NoOpPacket();
        qm.network = this;
        try {
            qm.send();
        } catch (CBusCommandException e) {
            throw new CBusNetworkException(e.getMessage());
        }

        ProductCodeConfig k2 = new ProductCodeConfig();
        k2.network = this;
        k2.setProductCode(false);
        k2.retryLimit = 0;
        try {
            k2.send();
        } catch (CBusCommandException e) {
            throw new CBusNetworkException(e.getMessage());
        }

        boolean levelSent = false;
        // If the second address query did not complete, a forced level query must complete
        // instead, proving the PCI answers; in that case no address is set here.
        if (!k2.complete) {
            LevelReply fr1 = new LevelReply();
            fr1.network = this;
            fr1.waitMillis(255);
            fr1.forceSend = true;
            try {
                fr1.send();
            } catch (CBusCommandException e) {
                throw new CBusNetworkException("No response to command from PCI");
            }

            if (!fr1.complete) {
                throw new CBusNetworkException("No response to status report command");
            }
            levelSent = true;
        }

        if (!levelSent) {
            int[] addressValue;
            // The completed query must return exactly one value, which becomes the PCI address;
            // pciAddressFound is left as it was on this path.
            if ((addressValue = k2.waitMillis(0)) == null || addressValue.length != 1) {
                throw new CBusNetworkException("Bad address response");
            }
            setPciAddress(addressValue[0]);
        }

        DelimitedLineCommand m1 = new DelimitedLineCommand();
        m1.network = this;
        m1.forceSend = true;
        try {
            m1.send();
        } catch (CBusCommandException e) {
            throw new CBusNetworkException(e.getMessage());
        }
    }

    /**
     * Hook for network types that ask their units for application details; nothing by default.
     */
    public void requestApplicationsInfo() {
    }

    public final void startRunning() throws CBusNetworkException {
        // Both only set the target to running; neither starts a machine thread, so they take
        // effect only while one is already running.
        requestRunning();
    }

    public final void requestRunning() throws CBusNetworkException {
        targetState = targetRunning;
    }

    public final void startDiscovery(boolean skip) {
        if (skip) {
            return;
        }
        // The discover thread runs the same run(), so it reloads settings and then leaves the
        // state loop at once because it is not netMachineThread.
        if (autoReopen) {
            discoverThread = new Thread(this, "CBusNetwork.discover");
            discoverThread.start();
        }
    }

    public final void runPeriodicSync() {
        // Advances nextSyncTime by one interval per due call, and the advance happens even when
        // the sync is suppressed, so suppression skips whole intervals rather than delaying them.
        long systemTime = System.currentTimeMillis();

        if (nextSyncTime <= systemTime) {
            if (suppressSyncUntil <= systemTime) {
                syncNetworkFull();
                syncRequested = false;
            }
            nextSyncTime += (long) (syncIntervalSeconds * 1000);
        }
    }

    /**
     * Asks every existing unit object for its status, whether or not it was seen by the last scan.
     */
    public final void refreshAllUnits() {
        for (int i = 0; i < unitCapacity; ++i) {
            if (units[i] != null) {
                units[i].readStatus();
            }
        }
    }

    /**
     * The suppression lasts 500000 ms, a little over eight minutes, unless resumeSync clears it
     * first.
     */
    public final void suppressSync() {
        // Suppress automatic synchronisations
        suppressSyncUntil = System.currentTimeMillis() + 500000L;
    }

    public final void resumeSync() {
        // Resume automatic synchronisations now
        suppressSyncUntil = 0L;
    }

    public final boolean getSyncRequested() {
        return syncRequested;
    }

    // ---------------------------------------------------------------------------------
    // Sync network:
    // Scan the network for all units, sync the object database for each
    //
    public final boolean syncNetwork(UnravelCheckListener listener, boolean performMmi, int retryOverride) {
        // Runs the whole phase machine synchronously for a listener: it fails at once if another
        // sync holds the lock or the interface is not running, then steps phases until the cycle
        // returns to PHASE_START, a step fails, or the listener is done.
        if (syncLock.lock(listener) != null) {
            logSync(listener, "Net Sync: FAILED: another sync already in progress");
            return false;
        }

        // This compares references to the shared state constants, and setInterfaceState stores the
        // constant it is given, so a running interface holds the same string object.
        if (interfaceState != stateRunning) {
            logSync(listener, "Net Sync: FAILED: network interface is not running");
            syncLock.unlock(listener);
            return false;
        }

        // A non-negative override replaces retries for this sync only; the saved count is put back
        // after the loop, before the lock is released.
        int saved = retries;
        if (retryOverride >= 0) {
            retries = retryOverride;
        }
        syncFailed = false;
        syncPhase = PHASE_START;

        // Each pass runs one phase; starting from PHASE_START the loop runs at least the start
        // step, then continues until finishSync or a failed unit step sends the phase back to
        // PHASE_START.
        do {
            runSyncPhase(listener, performMmi);
        } while (!syncFailed && syncPhase != PHASE_START && canContinue(listener));

        boolean failed = syncFailed;

        if (retryOverride >= 0) {
            retries = saved;
        }

        syncLock.unlock(listener);

        return !failed;
    }

    /**
     * flush and reinitialise all objects in the network
     */
    public final void flushObjects(Object listener) throws CBusNetworkException {
        // Throws if any sync holds the lock; otherwise drops every unit object after shutting down
        // bridge units, resets every sync record and application slot, and leaves the sync machine
        // at its start phase.
        if (syncLock.lock(listener) != null) {
            throw new CBusNetworkException(" flush failed, sync in progress");
        }
        for (int i = 0; i < unitCapacity; ++i) {
            if (units[i] instanceof CBusNetworkView) {
                shutdownBridge((CBusNetworkView) units[i]);
            }
            units[i] = null;
            unitSyncRecords[i].state = SyncRecord.SR_NORMAL;
            unitSyncRecords[i].present = false;
            unitSyncRecords[i].errored = false;
            unitSyncRecords[i].type = null;
            unitSyncRecords[i].version = null;
        }

        unitCount = 0;
        identifiedUnits = 0;

        for (int i = 0; i < applicationCapacity; ++i) {
            applications[i] = null;
        }
        changeStateTo(1, "Objects Flushed");
        setSyncState(SYNC_IDLE);
        syncPhase = PHASE_START;
        syncLock.unlock(listener);
    }

    /**
     * A null bridge is ignored.
     */
    public static void shutdownBridge(CBusNetworkView bridge) {
        if (bridge != null) {
            bridge.shutdown();
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void onShutdown() {
    }

    // ---------------------------------------------------------------------------------
    // Sync operation:
    //

    public final long nextSyncDelay() {
        // Called for background syncs: if the lock is held elsewhere it asks to be called again in
        // 2000 ms; otherwise it runs exactly one phase with no listener and returns that phase's
        // delay.
        if (syncLock.lock(scheduler) != null) {
            return 2000L;
        }

        long delayMillis = runSyncPhase(null, false);
        syncLock.unlock(scheduler);
        return delayMillis;
    }

    /**
     * Dispatches on syncPhase and stores the step's return value as the next phase. Order: start,
     * MMI, PCI, then either applications or bridges, then unit addresses upward from 0, then
     * applications, then back to start.
     */
    public final long runSyncPhase(UnravelCheckListener listener, boolean performMmi) {
        long delayMillis = 1000L;
        int status;

        if (syncPhase == PHASE_START) {
            status = startSync(listener);
        } else if (syncPhase == PHASE_TOPOLOGY) {
            // The topology step always returns PHASE_TOPOLOGY, so once entered the machine stays
            // there, sleeping 500 ms per step, until something else sets syncPhase.
            status = topologySync();
        } else if (syncPhase == PHASE_APPLICATIONS) {
            status = finishSync(listener, performMmi);
        } else if (syncPhase == PHASE_MMI) {
            status = mmiSync(listener, performMmi);
            // Only the MMI and unit/bridge steps use the variable retryDelay; the other steps
            // return the fixed 1000 ms.
            delayMillis = retryDelay;
        } else if (syncPhase == PHASE_PCI) {
            status = pciSync(listener, performMmi);
        } else {
            // PHASE_BRIDGES is -1; any other value reaching here is zero or more and is treated as
            // the next unit address.
            status = (syncPhase == PHASE_BRIDGES) ? bridgeSync(listener) : unitSync(listener, performMmi);
            delayMillis = retryDelay;
        }

        // next sync phase
        syncPhase = status;

        return delayMillis;
    }

    /**
     * Clears every sync record, syncs the PCI unless a stop was requested, and always moves on to
     * the MMI phase; a failed PCI sync only logs and does not end the cycle.
     */
    private int startSync(UnravelCheckListener listener) {
        setSyncState(SYNC_INIT);
        logSync(listener, "Net Sync: started");
        setSyncState(SYNC_PCI);
        for (int i = 0; i < unitCapacity; ++i) {
            unitSyncRecords[i].state = SyncRecord.SR_NORMAL;
            unitSyncRecords[i].present = false;
            unitSyncRecords[i].errored = false;
            unitSyncRecords[i].type = null;
            unitSyncRecords[i].version = null;
        }
        if (!stopRequested) {
            syncPcis(listener);
        }
        return PHASE_MMI;
    }

    /**
     * Sets state 3 and an idle sync state on each pass, then waits half a second.
     */
    private int topologySync() {
        changeStateTo(3, "Topology Sync");
        setSyncState(SYNC_IDLE);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        return PHASE_TOPOLOGY;
    }

    /**
     * When performMmi is false the applications are synced here; the sync then fails if more than
     * maxUnitErrors addresses are in error. Only when neither check fails are bridges reconnected,
     * the applications initialised once and the sync state set to idle.
     */
    private int finishSync(UnravelCheckListener listener, boolean performMmi) {
        syncRequested = false;

        boolean sawFailure = false;

        if (!performMmi) {
            setSyncState(SYNC_APP);
            if (!syncApplications()) {
                changeStateTo(4, "App MMI failed");
                syncFailed = true;
                sawFailure = true;
            }
        }

        // With the default of 3, four errored addresses fail the sync, while three are still
        // accepted.
        if (countUnitErrors() > maxUnitErrors) {
            Log.logEvent(3, 844, settings, "Unit sync failed");
            syncFailed = true;
            changeStateTo(4, "Unit sync failed (too many errors in sync process)");
        } else if (!sawFailure) {
            try {
                reconnectBridges(false, listener, "Net Sync: ");
            } catch (CBusNetworkException e) {
                recordError(e.getMessage());
            }
            changeStateTo(3, "Sync finished");
            logSync(listener, "Net Sync: finished");
            Log.logEvent(6, 762, settings, "Network sync ok");
            initApplications();
            setSyncState(SYNC_IDLE);
        }

        return PHASE_START;
    }

    /**
     * Clears the sync records, runs discovery and sets retryDelay for the next step. Discovery
     * failure keeps the phase at MMI so that it retries after 5 or 10 seconds; quick-detect also
     * stays at MMI; otherwise the PCI phase follows.
     */
    private int mmiSync(UnravelCheckListener listener, boolean performMmi) {
        retryDelay = 500L;
        setSyncState(SYNC_MMI);

        for (int i = 0; i < unitCapacity; ++i) {
            unitSyncRecords[i].state = SyncRecord.SR_NORMAL;
            unitSyncRecords[i].present = false;
            unitSyncRecords[i].errored = false;
            unitSyncRecords[i].type = null;
            unitSyncRecords[i].version = null;
        }

        // State 3 is the state this class sets after a good sync, so a healthy network does not
        // fall back to state 2 for each background MMI.
        if (!isState(3)) {
            changeStateTo(2, "MMI Sync");
        }

        boolean mmiOk = discoverNetwork(listener);

        // Only a listener sync is marked failed; a background MMI failure keeps the phase at MMI
        // and retries.
        if (!mmiOk) {
            if (listener != null) {
                syncFailed = true;
            }

            logSync(listener, "Net Sync: FAILED: MMI failure");
            Log.logEvent(3, 844, settings, "Unit sync failed");
            changeStateTo(4, "Install MMI failed");

            // Quick-detect retries a failed MMI after 5 seconds instead of 10.
            retryDelay = quickDetectProperty.value ? 5000L : 10000L;
        } else {
            int foundCount = 0;
            int errorCount = 0;
            String unitList = null;
            String unitErrors = null;

            // A background step that is not on the scheduler thread, or a listener that is done,
            // abandons the cycle and restarts it from the start phase after one second.
            if (!canContinue(listener)) {
                retryDelay = 1000L;
                return PHASE_START;
            }

            // Count the units found and those in error
            for (int i = 0; i < unitCapacity; ++i) {
                // Present and errored come from the presence bitmap read by discoverNetwork, so
                // one address can be both found and in error.
                if (unitSyncRecords[i].present) {
                    foundCount++;
                    unitList = (unitList == null) ? Integer.toString(i) : unitList + ", " + Integer.toString(i);
                }
                if (unitSyncRecords[i].errored) {
                    errorCount++;
                    unitErrors = (unitErrors == null) ? Integer.toString(i) : unitErrors + ", " + Integer.toString(i);
                }
            }
            if (unitList == null) {
                unitList = "";
            }
            if (unitErrors == null) {
                unitErrors = "";
            }

            if (!canContinue(listener)) {
                retryDelay = 1000L;
                return PHASE_START;
            }

            logSync(listener, "Net Sync: Unit count: " + Integer.toString(foundCount));
            logSync(listener, "Net Sync: Unit error count: " + Integer.toString(errorCount));
            logSync(listener, "Net Sync: Units at: " + unitList);
            logSync(listener, "Net Sync: Unit errors at: " + unitErrors);

            // In quick-detect mode only new addresses, with no unit object yet, are identified,
            // and the phase stays at MMI with a 2 second delay, so the normal unit phase never
            // runs.
            if (quickDetectProperty.value) {
                for (int i = 0; i < unitCapacity; ++i) {
                    if (!canContinue(listener)) {
                        retryDelay = 1000L;
                        return PHASE_START;
                    }

                    if (unitSyncRecords[i].present && units[i] == null) {
                        syncUnit(i, null);
                    }
                }
                retryDelay = 2000L;
                return PHASE_MMI;
            }

            // Absent addresses have their unit objects removed or marked unavailable here, and the
            // present count becomes unitCount.
            int presentCount = countAndFlagUnits();
            unitCount = presentCount;
            if (listener == null && isState(3)) {
                // Spreads background steps over the sync interval: with 300 seconds and 10 units
                // the delay is 300000 / (10*2 + 4) = 12500 ms. With no units the divisor is 4,
                // giving 75000 ms.
                retryDelay = syncIntervalSeconds * 1000 / (presentCount * 2 + 4);
            } else {
                retryDelay = 1000L;
            }
        }

        // After a stop request the machine parks in the topology phase instead of going on to the
        // PCI phase.
        return stopRequested ? PHASE_TOPOLOGY : PHASE_PCI;
    }

    private int pciSync(UnravelCheckListener listener, boolean performMmi) {
        setSyncState(SYNC_TVS);
        // Logs type, version, serial and catalog for every present address; the result is not used
        // to pick the next phase.
        logUnitTypes(listener);
        // performMmi skips bridges and units and jumps straight to the application phase.
        return performMmi ? PHASE_APPLICATIONS : PHASE_BRIDGES;
    }

    private int bridgeSync(UnravelCheckListener listener) {
        setSyncState(SYNC_BRIDGE);
        // Resets the running unit counter so that the unit phase numbers its progress messages
        // from 1; the next phase is 0, the first unit address.
        syncBridges(listener);
        unitSyncIndex = 0;
        return PHASE_IDLE;
    }

    private int unitSync(UnravelCheckListener listener, boolean performMmi) {
        setSyncState(SYNC_UNITS);
        // syncPhase here is the unit address to start from, and syncUnit returns the address after
        // the unit it handled or PHASE_APPLICATIONS.
        int status = syncUnit(syncPhase, listener);
        // Fails the cycle when more than half the counted units are in error, for example 6 errors
        // with unitCount 10, and sends the machine back to the start phase.
        if (countUnitErrors() > unitCount / 2) {
            syncFailed = true;
            status = PHASE_START;
        } else if (isState(3)) {
            refreshAllUnits();
        }
        return status;
    }

    /**
     * Syncs the next present unit from the given address, returns the next address
     * to sync or PHASE_APPLICATIONS when all units are done.
     */
    public final synchronized int syncUnit(int address, UnravelCheckListener listener) {
        // Handles at most one unit per call: it skips absent addresses and present addresses
        // already synced or in error, identifies the first present address still in the normal
        // state, and returns the address after it. Reaching the end of the table returns
        // PHASE_APPLICATIONS.
        boolean autoUpdate = getProjectSetting("unit-auto-update-db", "no").equalsIgnoreCase("yes");
        do {
            if (unitSyncRecords[address].present) {
                unitSyncIndex++;
                logSync(listener, "Net Sync: synchronizing unit " + Integer.toString(unitSyncIndex) + " of " + Integer.toString(unitCount) + " at address " + Integer.toString(address));
                // Only records still in the normal state are identified; synced or errored ones
                // are logged and skipped, so each unit is tried once per sync cycle.
                if (unitSyncRecords[address].state == SyncRecord.SR_NORMAL) {
                    if (identifyUnitAt(address)) {
                        unitSyncRecords[address].state = SyncRecord.SR_SYNC;
                        CBusUnit unit = units[address];
                        if (unit != null && autoUpdate) {
                            logSync(listener, "Net Sync: updating database for unit " + Integer.toString(address));
                            try {
                                // Tag updates happen only when the unit-auto-update-db setting is
                                // "yes"; a failed update is logged to the listener and the unit
                                // log but does not mark the unit as in error.
                                project.updateUnitTags(this, unit);
                            } catch (ProjectTagUpdateException e) {
                                logSync(listener, "Net Sync: Database update for unit " + Integer.toString(address) + " failed (" + e.getMessage() + ")");
                                Log.logEvent(8, 786, unit.settings, "Database update for unit " + Integer.toString(address) + " failed (" + e.getMessage() + ")");
                            }
                        }
                        // Outside state 3 a freshly identified unit also reads its status, so a
                        // network that has not yet synced cleanly gets current values.
                        if (!isState(3) && unit != null) {
                            unit.readStatus();
                        }
                    } else {
                        logSync(listener, "Net Sync: Sync failed for unit " + Integer.toString(address));
                        unitSyncRecords[address].state = SyncRecord.SR_ERROR;
                    }
                    logUnitInfo(listener, address);
                    address++;
                    break;
                }
                logUnitInfo(listener, address);
            }
            address++;
        } while (address < unitCapacity);
        // Addresses run past the end only after the last record is examined, which ends the unit
        // phase.
        return address >= unitCapacity ? PHASE_APPLICATIONS : address;
    }

    /**
     * Messages always go to the event log at level 7, and also to the listener when one is given.
     */
    private void logSync(UnravelCheckListener listener, String message) {
        if (listener != null) {
            listener.onMessage(message);
        }

        Log.logEvent(7, 753, settings, message);
    }

    /**
     * Counts addresses whose record is in the error state; identification failures in syncUnit,
     * syncPcis and syncBridges put them there.
     */
    public final int countUnitErrors() {
        int count = 0;
        for (int i = 0; i < unitCapacity; ++i) {
            if (unitSyncRecords[i].state == SyncRecord.SR_ERROR) {
                count++;
            }
        }
        return count;
    }

    public final synchronized boolean discoverNetwork(UnravelCheckListener listener) {
        // From the second discovery since open on, any fast-start request is considered served and
        // cleared.
        if (discoveryCount > 0) {
            syncRequested = false;
        }

        logSync(listener, "Net Sync: starting network discovery");
        ++discoveryCount;
        // The do-while runs scanUnits once and then retries while attempts-- stays at zero or
        // above: with attempts 2 that allows up to four scans, and after a stop request up to two.
        int attempts = stopRequested ? 0 : 2;
        boolean unitOK;

        do {
            unitOK = scanUnits(true);
        } while (!unitOK && attempts-- >= 0);

        if (!unitOK) {
            logSync(listener, "Net Sync: network discovery failed");
            Log.logEvent(3, 844, settings, "Unit sync failed");
            return false;
        }

        // Auto-unravel runs only when some address reported an error flag; the MMI then succeeds
        // or fails with the unravel's result.
        if (autoUnravelProperty.value) {
            boolean unravelNeeded = false;

            for (int i = 0; i < unitCapacity; ++i) {
                unravelNeeded |= unitSyncRecords[i].errored;
            }

            if (unravelNeeded) {
                logSync(listener, "Net Sync: MMI errors detected, starting unravel");

                boolean unravelled = unravel((StringTokenizer) null, listener);

                logSync(listener, unravelled ? "Net Sync: unravel complete: succeeded" : "Net Sync: unravel FAILED");
                return unravelled;
            }
        }
        return true;
    }

    /**
     * Log the type and version of all units
     */
    public final synchronized boolean logUnitTypes(UnravelCheckListener listener) {
        // Stops early, still returning true, when the caller may not continue; phantom-mode
        // identification forces a fresh type and version query even for addresses that already
        // have a unit object.
        for (int i = 0; i < unitCapacity; ++i) {
            if (!canContinue(listener)) {
                return true;
            }
            String type = null;
            String ver = null;
            String serial = null;
            String catalog = "{unknown}";
            if (unitSyncRecords[i].present) {
                if (units[i] != null) {
                    type = units[i].type;
                    ver = units[i].version;
                }
                if (createUnitChecked(i, null, null, true) && units[i] != null) {
                    CBusUnit unit = units[i];
                    if (unit != null) {
                        type = unit.type;
                        ver = unit.version;
                        catalog = unit.catalogNumber;
                        if ((serial = units[i].readSerialNumber()) == null) {
                            serial = "{none}";
                        }
                    }
                    logSync(listener, "Net Sync: address=" + Integer.toString(i) + " type=" + type + " version=" + ver + " serial=" + serial + " catalog=" + catalog);
                } else {
                    logSync(listener, "Net Sync: address=" + Integer.toString(i) + " error reading type and version");
                }
            }
        }
        return true;
    }

    // sync PCIs within network
    public final synchronized boolean syncPcis(UnravelCheckListener listener) {
        // Networks without query support skip PCI sync and report success.
        if (!supportsQueries()) {
            return true;
        }

        logSync(listener, "Net Sync: synchronising PCIs");

        // An unknown PCI address, -1, triggers a PCI reset first; if the address is still unknown
        // afterwards the sync reports failure.
        int address = getPciAddress();
        if (address == -1) {
            try {
                initializePci();
            } catch (CBusNetworkException e) {
                logSync(listener, "Net Sync: PCI reset failed");
                return false;
            }
            address = getPciAddress();
        }

        if (address == -1) {
            logSync(listener, "Net Sync: can not determine PCI address");
            return false;
        }

        CBusUnit pci = units[address];
        boolean connected = false;

        // A PCI unit that is a NetworkConnection is connected before being identified; a
        // connection failure ends the PCI sync.
        if (pci instanceof NetworkConnection) {
            NetworkConnection connection = (NetworkConnection) pci;
            try {
                connection.connect();
                connected = true;
            } catch (CBusNetworkException e) {
                logSync(listener, "Net Sync: PCI initialize failed");
                return false;
            }
        }

        // A successful identify marks the PCI synced; outside state 3 it also reads status and
        // connects a PCI that was newly created during identify and so was not connected above.
        if (identifyUnitAt(address)) {
            unitSyncRecords[address].state = SyncRecord.SR_SYNC;
            if (!isState(3) && units[address] != null) {
                units[address].readStatus();
                CBusUnit unit;
                if ((unit = units[address]) instanceof NetworkConnection && !connected) {
                    NetworkConnection connection = (NetworkConnection) unit;
                    try {
                        connection.connect();
                    } catch (CBusNetworkException e) {
                        logSync(listener, "Net Sync: PCI initialize failed");
                        return false;
                    }
                }
            }
            return true;
        }
        unitSyncRecords[address].state = SyncRecord.SR_ERROR;
        logSync(listener, "Net Sync: PCI sync failed");
        return false;
    }

    /**
     * Handles only the first bridge unit found, by address: it returns true when that one
     * identifies and false when it does not, without looking at later bridges.
     */
    public final synchronized boolean syncBridges(UnravelCheckListener listener) {
        logSync(listener, "Net Sync: synchronising bridges");

        for (int i = 0; i < unitCapacity; ++i) {
            if (!canContinue(listener)) {
                return true;
            }

            if (units[i] != null && units[i] instanceof CBusNetworkView) {
                if (identifyUnitAt(i)) {
                    unitSyncRecords[i].state = SyncRecord.SR_SYNC;
                    if (!isState(3) && units[i] != null) {
                        units[i].readStatus();
                    }
                    return true;
                }
                unitSyncRecords[i].state = SyncRecord.SR_ERROR;
                return false;
            }
        }
        return true;
    }

    // Reads the project name stored in the first synced unit
    public final String getUnitCatalog() {
        // Reads the project name stored in the first present unit other than address 0 that
        // identifies, or returns null if none does.
        CBusUnit unit = findFirstSyncedUnit();
        if (unit != null) {
            unit.readProjectName();
            return unit.projectName;
        }
        return null;
    }

    private CBusUnit findFirstSyncedUnit() {
        // As a side effect unitCount is recounted from the presence flags before the search.
        int count = 0;
        for (int i = 0; i < unitCapacity; ++i) {
            if (unitSyncRecords[i].present) {
                count++;
            }
        }
        unitCount = count;
        for (int i = 0; i < unitCapacity; ++i) {
            if (unitSyncRecords[i].present && i != 0 && identifyUnit(i, true)) {
                return units[i];
            }
        }
        return null;
    }

    // Gets the current network serial
    public final String getNetworkSerial() {
        // A present unit that identifies and is a CBus2Unit supplies the serial from its
        // diagnostics; only when none does is a serial generated from the addresses.
        for (int i = 0; i < unitCapacity; ++i) {
            CBusUnit unit;
            if (unitSyncRecords[i].present && identifyUnit(i, true) && (unit = units[i]) instanceof CBus2Unit) {
                CBus2Unit u = (CBus2Unit) unit;
                u.readDiagnostics();
                return u.getExtraInfo();
            }
        }

        // Generate a serial from the unit addresses
        int t = 0;
        int n = 0;

        for (int i = 0; i < unitCapacity; ++i) {
            if (unitSyncRecords[i].present) {
                t += i;
                n++;
            }
        }

        // The generated form is "gen." followed by the count plus the sum of present addresses;
        // units at 1, 5 and 12 give 3 + 18 = 21, so "gen.21". With no present units the result is
        // null.
        if (n > 0) {
            return "gen." + Integer.toString(n + t);
        }

        return null;
    }

    // Collects the bridges that are not the root bridge and remembers the root bridge
    public final Vector collectNonRootUnits() {
        Vector result = new Vector<>();
        rootBridge = null;
        // Scans from the top address down, syncing every present bridge; the root bridge is
        // remembered instead of collected, and if several report root the lowest address wins
        // because it is seen last.
        for (int i = unitCapacity - 1; i >= 0; --i) {
            if (unitSyncRecords[i].present) {
                identifyUnit(i, true);
                if (units[i] instanceof CBusNetworkView) {
                    if (!((CBusNetworkView) units[i]).isRoot()) {
                        units[i].syncUnit();
                        result.add(units[i]);
                    } else {
                        units[i].syncUnit();
                        rootBridge = (CBusNetworkView) units[i];
                    }
                }
            }
        }
        return result;
    }

    public final CBusNetworkView getRootBridge() {
        return rootBridge;
    }

    /**
     * Prefers the live unit object's details and falls back to what identification recorded in the
     * sync record; any missing value prints as "[unknown]".
     */
    private void logUnitInfo(UnravelCheckListener listener, int address) {
        String unitType;
        String version;
        String catalog;

        CBusUnit unit = units[address];
        if (unit != null) {
            unitType = unit.type;
            version = unit.version;
            catalog = unit.catalogNumber;
        } else {
            unitType = unitSyncRecords[address].type;
            version = unitSyncRecords[address].version;
            catalog = "[unknown]";
        }

        if (unitType == null) {
            unitType = "[unknown]";
        }
        if (version == null) {
            version = "[unknown]";
        }
        if (catalog == null) {
            catalog = "[unknown]";
        }

        logSync(listener, "Net Sync: address " + Integer.toString(address) + " type " + unitType + " version " + version + " catalog " + catalog);
    }

    // A background sync may continue only on the scheduler thread, a listener sync until it is done
    private boolean canContinue(UnravelCheckListener listener) {
        // A background step may continue only on the scheduler's own thread; a listener step
        // continues until the listener reports done. With no listener and no scheduler nothing may
        // continue.
        if (listener == null && scheduler != null) {
            if (scheduler.thread == Thread.currentThread()) {
                return true;
            }
            return false;
        }
        if (listener != null) {
            if (!listener.isDone()) {
                return true;
            }
            return false;
        }
        return false;
    }

    private static boolean isCancelled(UnravelCheckListener listener) {
        // Only a listener can cancel; a null listener is never cancelled, unlike in canContinue.
        if (listener != null && listener.isDone()) {
            return true;
        }
        return false;
    }

    /**
     * Removes unit objects at absent addresses, through removeUnit's delete or mark-unavailable
     * rule, and counts the present addresses.
     */
    private int countAndFlagUnits() {
        int count = 0;
        for (int i = 0; i < unitCapacity; ++i) {
            if (unitSyncRecords[i].present) {
                ++count;
            } else {
                removeUnit(i);
            }
        }
        return count;
    }

    /**
     * Each application that fails to sync gets one more try after a default-settings command; a
     * second failure stops the loop and fails the whole pass.
     */
    public final boolean syncApplications() {
        for (int i = 0; i < applicationCapacity; ++i) {
            ApplicationHandler2 application = applications[i];
            if (application != null && !application.sync()) {
                // Try to sync one more time
                Log.logEvent(3, 843, application.settings, "Group sync failed");
                sendDefaultSettings();
                if (!application.sync()) {
                    Log.logEvent(3, 843, application.settings, "Group sync failed");
                    return false;
                }
            }
        }

        return true;
    }

    private void initApplications() {
        // The flag is cleared before the loop, so even a partial run is never repeated; each
        // catalogued code gets an application created if missing and then initialised.
        if (startupPending) {
            startupPending = false;
            int[] applicationCodes;
            if ((applicationCodes = ApplicationCatalog.getActiveCodes()) != null) {
                for (int i = 0; i < applicationCodes.length; ++i) {
                    createApplication(applicationCodes[i]);
                    if (applications[applicationCodes[i]] != null) {
                        applications[applicationCodes[i]].initialize();
                    }
                }
            }
        }
    }

    /**
     * Blocking full sync used by the Sync method and periodic syncs; it returns false without
     * doing anything unless the interface is running.
     */
    public final synchronized boolean syncNetworkFull() {
        if (interfaceState.equals(stateRunning)) {
            // The default-settings command is sent twice before scanning; each send ignores its
            // own failure.
            sendDefaultSettings();
            sendDefaultSettings();

            int tries = 0;

            while (true) {
                // This local shadows the syncFailed field, so a full sync never changes the field
                // used by the phased sync.
                boolean syncFailed = false;
                if (!scanUnits(false)) {
                    syncFailed = true;
                    Log.logEvent(3, 844, settings, "Unit sync failed");
                }
                for (int i = 0; i < applicationCapacity; ++i) {
                    ApplicationHandler2 application = applications[i];
                    if (application == null || application.sync()) {
                        continue;
                    }
                    Log.logEvent(3, 843, application.settings, "Group sync failed");
                    sendDefaultSettings();
                    if (application.sync()) {
                        continue;
                    }
                    Log.logEvent(3, 843, application.settings, "Group sync failed");
                    syncFailed = true;
                    break;
                }

                // The scan and application pass is tried at most twice: the first failure loops
                // back, the second falls through to the failure handling.
                if (syncFailed && ++tries < 2) {
                    continue;
                }

                // On final failure every unit is set to state 2 and every application is marked
                // failed, so their values are known to be stale.
                if (syncFailed) {
                    Log.logEvent(2, 845, settings, "Network sync failed");
                    changeStateTo(2, "Network sync failed");

                    for (int j = 0; j < 256; ++j) {
                        if (units[j] != null) {
                            units[j].setState(2);
                        }
                    }

                    for (int i = 0; i < applicationCapacity; ++i) {
                        if (applications[i] != null) {
                            applications[i].markFailed();
                        }
                    }
                    return false;
                }

                Log.logEvent(6, 762, settings, "Network sync ok");
                changeStateTo(3, "Network sync ok");
                return true;
            }
        }

        return false;
    }

    public void sendDefaultSettings() {
        DefaultSettings cm = new DefaultSettings();
        cm.network = this;
        try {
            cm.send();
        } catch (CBusCommandException e) {
        }
    }

    public final void closeNetwork(UnravelCheckListener listener) throws CBusNetworkException {
        // Foreground and background closes differ like opens: a listener claims the operation flag
        // and collects progress, a null listener only waits a bounded time.
        if (listener != null) {
            if (!tryBeginOperation()) {
                throw new CBusNetworkOperationInProgressException("Another operation in progress");
            }

            synchronized (pendingMessages) {
                pendingMessages.removeAllElements();
                collecting = true;
                errored = false;
            }
        }

        resetOpenState();
        // An already closed network with no machine thread returns at once without starting
        // anything.
        if (interfaceState.equals(stateClosed) && netMachineThread == null) {
            collecting = false;
            endOperation();
            return;
        }

        setTargetState(targetClosed);

        // A thread is started if none exists so that the close steps have something to run them.
        if (netMachineThread == null) {
            netMachineThread = new Thread(this, "CBusNetwork.netMachine2");
            netMachineThread.start();
        }

        // Wakes the machine from its half-second idle sleep or the one-second reopen wait so that
        // the close starts promptly.
        netMachineThread.interrupt();

        if (listener != null) {
            do {
                synchronized (pendingMessages) {
                    while (!pendingMessages.isEmpty()) {
                        String nextMessage = (String) pendingMessages.remove(0);
                        listener.onMessage(nextMessage);
                    }
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            } while (!interfaceState.equals(stateClosed) && !errored);
        } else {
            // The background wait gives up after 50 polls of 200 ms, about 10 seconds, whether or
            // not the close finished.
            int count = 0;
            while (!interfaceState.equals(stateClosed) && !errored && count < 50) {
                count++;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }
        }

        if (errored) {
            collecting = false;
            errored = false;
            endOperation();
            throw new CBusNetworkException("Close failed: " + errorMessage);
        }
        collecting = false;
        endOperation();
        // Clearing the thread reference ends the machine loop even if a reopen was pending when
        // the close finished.
        netMachineThread = null;
    }

    public final void scheduleDefaultReopen() {
        // Schedule a reopen operation with the default delay
        if (autoReopen) {
            reopenTime = System.currentTimeMillis() + reopenDelayMs;
            reopenPending = true;
            targetState = targetClosed;
        }
    }

    public final void stopUnits() {
        // Sets every unit to state 2, closes and shuts down the far networks behind non-root
        // bridges in the background, then closes every application.
        changeStateTo(2, "closing network");

        for (int i = 0; i < 256; ++i) {
            if (units[i] != null) {
                units[i].setState(2);

                CBusNetworkView bridge;
                // Root bridges are left alone; only bridges leading away from this network have
                // their far networks closed.
                if (units[i] instanceof CBusNetworkView && !(bridge = (CBusNetworkView) units[i]).isRoot()) {
                    // Close the bridge network
                    CBusNetwork network = bridge.getFarNetwork();
                    if (network != null) {
                        try {
                            network.closeNetwork((UnravelCheckListener) null);
                        } catch (CBusNetworkException e) {
                        }
                    }
                    bridge.shutdown();
                }
            }
        }

        for (int i = 0; i < applicationCapacity; ++i) {
            if (applications[i] != null) {
                applications[i].close();
            }
        }
    }

    /**
     * Opens the streams just for the probe and closes them again whether the probe succeeds or
     * throws; the machine state is not changed.
     */
    public final String probeInterface() throws CBusNetworkException {
        openStream();
        try {
            String serialNumber = probeSerial();
            closeStream();
            return serialNumber;
        } catch (CBusNetworkException e) {
            closeStream();
            throw new CBusNetworkException(e.getMessage());
        }
    }

    /**
     * Check for Unravel issues on the network
     */
    public final void checkUnravel(int address, UnravelCheckListener listener, boolean flag, int retryOverride) throws CBusNetworkException {
        // Holds the sync lock for the whole check and restores any retry override in a finally
        // block, so the lock is released even when the check throws.
        if (syncLock.lock(listener) != null) {
            logSync(listener, "CheckUnravel: FAILED: another operation in progress");
            throw new CBusNetworkException("another operation in progress");
        }
        int saved = retries;
        if (retryOverride >= 0) {
            retries = retryOverride;
        }

        // checkOnly runs the duplicate-identify scan instead of the MMI-based check.
        if (checkOnly) {
            try {
                checkUnravel(listener);
            } finally {
                if (retryOverride >= 0) {
                    retries = saved;
                }
                syncLock.unlock(listener);
            }
            return;
        }

        // The scanner runs MMIs from the given address with the given flag, and the results are
        // logged together with an error-flag value read from each flagged unit.
        NetworkUnitScanner checker = new NetworkUnitScanner(this);
        try {
            MmiResults results = checker.runMMI(address, listener, flag);
            logSync(listener, "CheckUnravel: MMIs complete");
            logUnravelResults(results, listener);
        } finally {
            if (retryOverride >= 0) {
                retries = saved;
            }
            syncLock.unlock(listener);
        }
    }

    public final void checkUnravel(UnravelCheckListener listener) throws CBusNetworkException {
        // First scan units
        NetworkUnitScanner checker = new NetworkUnitScanner(this);
        // The scan starts at address 1, and a present address is any for which the results report
        // true.
        MmiResults results = checker.runMMI(1, listener, false);

        int unitCount = 0;
        int errorCount = 0;
        String unitList = null;
        String errorList = null;
        String duplicatesList = null;

        for (int i = 0; i < unitCapacity; ++i) {
            if (results.getValue(i)) {
                unitCount++;
                unitList = (unitList == null) ? Integer.toString(i) : unitList + ", " + Integer.toString(i);
            }
        }
        if (unitList == null) {
            unitList = "";
        }

        logSync(listener, "CheckUnravel: Unit count: " + Integer.toString(unitCount));
        logSync(listener, "CheckUnravel: Units at: " + unitList);

        // Now scan all units and look for multiple identifies (duplicates)
        logSync(listener, "CheckUnravel: Scanning units...");
        int unitNum = 0;
        for (int i = 0; i < unitCapacity; ++i) {
            if (results.getValue(i)) {
                logSync(listener, "CheckUnravel: Scanning unit " + Integer.toString(++unitNum) + " of " + Integer.toString(unitCount) + " at address " + Integer.toString(i) + ".");

                // Each present unit gets an identify request that may collect up to five replies,
                // with no resends and a 2 second timeout, so more than one answer means several
                // devices share the address.
                CBusParameterCommand cm = new CBusParameterCommand();
                cm.network = this;
                cm.setupRequest(i, 4);
                cm.expectedCount = 5;
                cm.maxSendRetries = 0;
                cm.timeoutOverride = 2000;

                try {
                    cm.send();
                } catch (CBusCommandException e) {
                    logSync(listener, "CheckUnravel: FAILED: Identify command failed at address " + Integer.toString(i) + ":" + e.getMessage());
                    throw new CBusNetworkException("Identify command failed at address " + Integer.toString(i) + ":" + e.getMessage());
                }

                int received;
                if ((received = cm.responseCount) > 1) {
                    // Multiple responses received, count the distinct serial numbers
                    Hashtable resps = new Hashtable<>();

                    for (int j = 0; j < received; ++j) {
                        String res;
                        int[] values;
                        // Only replies that parse to at least 12 values are used; values 5 to 8
                        // are joined as hex into a serial, and a hashtable keeps distinct serials.
                        if ((res = cm.getResponseAt(j)) != null && (values = cm.parseResponse(res)) != null && values.length >= 12) {
                            String serialNumber = "";

                            for (int k = 0; k < 4; k++) {
                                serialNumber = serialNumber + PendingCommand.toHexByte(values[5 + k]);
                            }

                            resps.put(serialNumber, serialNumber);
                        }
                    }

                    // Several replies with one serial count as a single device; only two or more
                    // distinct serials, for example two replies carrying different serials,
                    // register the address as a duplicate with that serial count.
                    if (resps.size() > 1) {
                        // Registered as a duplicate
                        errorCount++;
                        if (errorList == null) {
                            errorList = Integer.toString(i);
                            duplicatesList = Integer.toString(resps.size());
                        } else {
                            errorList = errorList + ", " + Integer.toString(i);
                            duplicatesList = duplicatesList + ", " + Integer.toString(resps.size());
                        }
                    }
                }
            }
        }

        if (errorList == null) {
            errorList = "";
            duplicatesList = "";
        }

        logSync(listener, "CheckUnravel: Unit error count: " + Integer.toString(errorCount));
        logSync(listener, "CheckUnravel: Unit errors at: " + errorList);
        logSync(listener, "CheckUnravel: Duplicate count: " + duplicatesList);
    }

    private void logUnravelResults(MmiResults results, UnravelCheckListener listener) {
        // A missing listener is replaced by one with no context so that logSync can still be
        // called; null results log nothing.
        if (listener == null) {
            listener = new UnravelCheckListener((CommandContext2) null);
        }

        if (results == null) {
            return;
        }

        int unitCount = 0;
        int errorCount = 0;
        String unitList = null;
        String errorList = null;
        String flagList = null;

        for (int i = 0; i < unitCapacity; ++i) {
            if (results.getValue(i)) {
                unitCount++;
                unitList = (unitList == null) ? Integer.toString(i) : unitList + ", " + Integer.toString(i);
            }
            if (results.getFlag(i)) {
                errorCount++;
                errorList = (errorList == null) ? Integer.toString(i) : errorList + ", " + Integer.toString(i);

                int value = -1;
                // For each flagged address a one-value read is attempted; any send failure,
                // incomplete command or missing values leaves -1 in the flag list.
                CommandPacket packet = new CommandPacket();
                packet.network = this;
                packet.configure(i, 0, 1);

                try {
                    packet.send();
                } catch (CBusCommandException e) {
                    value = -1;
                }

                if (!packet.complete) {
                    value = -1;
                } else {
                    int[] responseValues = packet.waitMillis(0);

                    if (responseValues != null) {
                        value = responseValues[0];
                    }
                }
                flagList = (flagList == null) ? Integer.toString(value) : flagList + ", " + Integer.toString(value);
            }
        }

        if (unitList == null) {
            unitList = "";
        }
        if (errorList == null) {
            errorList = "";
        }
        if (flagList == null) {
            flagList = "";
        }
        logSync(listener, "CheckUnravel: Unit count: " + Integer.toString(unitCount));
        logSync(listener, "CheckUnravel: Unit error count: " + Integer.toString(errorCount));
        logSync(listener, "CheckUnravel: Units at: " + unitList);
        logSync(listener, "CheckUnravel: Unit errors at: " + errorList);
        logSync(listener, "CheckUnravel: Unit error flags: " + flagList);
    }

    // network probe
    //

    private String probeSerial() throws CBusNetworkException {
        // Talks to the streams directly, without the sender and reader threads, so it may only run
        // while those threads are not started, as probeInterface arranges.
        Log.logEvent(9, 799, settings, "Probe: Starting probe:");

        try {
            // Two control bytes are written and any reply is discarded after 200 ms, so the query
            // that follows starts from an empty input buffer.
            outputStream.write(0x11);
            outputStream.write(0x0D);
            outputStream.flush();
        } catch (IOException e1) {
            throw new CBusNetworkException("IO Exception: " + e1.getMessage());
        }

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }

        try {
            while (inputStream.available() > 0) {
                inputStream.read();
            }
        } catch (IOException e) {
            throw new CBusNetworkException("IO Exception: " + e.getMessage());
        }

        // This fixed request is sent first; the echo of its own length is read back and dropped,
        // and after a further 500 ms whatever remains is taken as the serial.
        String core = "@2104\r";

        try {
            outputStream.write(core.getBytes());
            outputStream.flush();
        } catch (IOException e1) {
            throw new CBusNetworkException("IO Exception: " + e1.getMessage());
        }

        readSerialResponse(core.length(), 500);

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

        String test;
        try {
            // If nothing is waiting, the read asks for zero bytes, which returns an empty string
            // at once and so falls through to the echo test.
            test = readSerialResponse(inputStream.available(), 500);
        } catch (Exception e) {
            test = null;
        }

        if (test != null && test.length() > 0) {
            Log.logEvent(9, 799, settings, "Probe: serial response was:" + test);
            return test;
        }

        // Look for local echo
        try {
            // Drain input buffer
            while (inputStream.available() > 0) {
                inputStream.read();
            }

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }

            // The echo test writes eight tildes and a carriage return, drains input after one
            // second, and then checks any later bytes for a tilde.
            outputStream.write("~~~~~~~~\r".getBytes());
            outputStream.flush();

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            // Drain input buffer
            while (inputStream.available() > 0) {
                inputStream.read();
            }

            // Look for echoed character
            Log.logEvent(9, 799, settings, "Probe: Echo test");
            boolean echoCheck = false;
            while (inputStream.available() > 0) {
                echoCheck |= inputStream.read() == '~';
            }

            Log.logEvent(9, 799, settings, "Probe: echo test " + (echoCheck ? "passed" : "failed"));

            // The second attempt sends the request without its first character, reads back the
            // echo, and takes whatever follows after one second as the serial, even if that is
            // empty.
            String request = "2104\r";
            outputStream.write(request.getBytes());
            outputStream.flush();

            readSerialResponse(request.length(), 1000);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            String serialNumber = readSerialResponse(inputStream.available(), 1000);

            Log.logEvent(9, 799, settings, "Probe: serial response was:" + serialNumber);
            return serialNumber;
        } catch (IOException e) {
            throw new CBusNetworkProbeFailedException("Probe failed " + e.getMessage());
        }
    }

    private String readSerialResponse(int length, int timeoutMillis) throws CBusNetworkException {
        // Polls every 50 ms, timeoutMillis / 50 times; 500 ms gives 10 polls. A call with length 0
        // succeeds on the first poll with an empty string.
        int numberOfChecks = timeoutMillis / 50;
        int checkCount = 0;

        try {
            while (checkCount++ < numberOfChecks) {
                // Once enough bytes are waiting exactly length bytes are read; lowercase letters
                // and bytes below '0', including bytes above 127 that turn negative as a byte,
                // leave a zero byte at their position.
                if (inputStream.available() >= length) {
                    byte[] response = new byte[length];

                    try {
                        for (int i = 0; i < length; ++i) {
                            byte x = (byte) inputStream.read();
                            // Lowercase letters and characters below '0' are left out
                            if (x >= 'a' && x <= 'z') {
                                continue;
                            }
                            if (x >= '0') {
                                response[i] = x;
                            }
                        }
                        return new String(response);
                    } catch (IOException e1) {
                        throw new CBusNetworkException(e1.getMessage());
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
            }
        } catch (IOException e2) {
            throw new CBusNetworkException(e2.getMessage());
        }

        throw new CBusNetworkException("No response/timeout");
    }

    // low level network services
    //

    public final void sendCommand(PendingCommand command) throws CBusCommandException {
        // Public entry for all command sends; it only forwards to dispatchCommand, which
        // subclasses may override.
        dispatchCommand(command);
    }

    public void dispatchCommand(PendingCommand cbuscommand) throws CBusCommandException {
        // While the interface is not running only commands marked forceSend pass; others are
        // silently dropped, which is how initializePci gets its commands out during opening.
        if (!interfaceState.equals(stateRunning) && !cbuscommand.forceSend) {
            return;
        }

        commandStats.increment("SendCommand");
        cbuscommand.retryNetwork = this;

        // A closed command is queued and, once sent, waited on until completion; it is removed
        // from the receiver's pending list at the end.
        if (cbuscommand.closed) {
            if (sender == null) {
                return;
            }

            sender.enqueue(cbuscommand);

            if (!cbuscommand.sent) {
                return;
            }
            cbuscommand.captureThread();
            cbuscommand.awaitCompletion();

            if (reader == null) {
                return;
            }
        } else {
            // Once the PCI address is known, commands that need confirmation are queued. Those
            // with a callback return at once; others wait on the calling thread, are removed from
            // the receiver, and when marked for echo are fed back through handleResponse as if
            // received.
            if (pciAddressFound && cbuscommand.confirmRequired) {
                if (cbuscommand.callback != null) {
                    if (sender != null) {
                        sender.enqueue(cbuscommand);
                    }
                    return;
                }

                cbuscommand.captureThread();
                if (sender != null) {
                    sender.enqueue(cbuscommand);
                    cbuscommand.awaitCompletion();
                }
                if (reader != null) {
                    reader.remove(cbuscommand);
                }
                if (cbuscommand.echoResponse) {
                    handleResponse(new CBusCommandPacket(cbuscommand.command, this, cbuscommand.parameters));
                }
                return;
            }

            // A command not marked sent is written straight out through the sender and then handed
            // to handleResponse as a local echo, so applications see their own outgoing frames.
            if (!cbuscommand.sent) {
                if (sender != null) {
                    sender.sendPacket(cbuscommand, false);
                    cbuscommand.updateActivityTime();
                    handleResponse(new CBusCommandPacket(cbuscommand.command, this, cbuscommand.parameters));
                }
                return;
            }

            // Any other command with a callback is queued and left to complete asynchronously.
            if (cbuscommand.callback != null) {
                if (sender != null) {
                    sender.enqueue(cbuscommand);
                }
                return;
            }

            // The remaining case blocks the calling thread until the responses arrive, then takes
            // the command out of the receiver's pending list.
            cbuscommand.captureThread();

            if (sender != null) {
                sender.enqueue(cbuscommand);
                cbuscommand.waitForResponses();
                if (reader != null) {
                    reader.remove(cbuscommand);
                }
            }

            if (reader == null) {
                return;
            }
        }
        reader.remove(cbuscommand);
    }

    public final void onReady() {
    }

    private void ignoreCommand(PendingCommand command) {
        if (command == null) {
            return;
        }
    }

    public final String getInterfaceState() {
        return interfaceState;
    }

    /** scan units within network **/
    private synchronized boolean scanUnits(boolean identifyOnly) {
        // Sends a level query and parses every reply as a presence bitmap. The scan fails if the
        // query throws, its results changed during collection, fewer than three replies came back,
        // or any reply fails parsing.
        LevelReply m = new LevelReply();
        m.network = this;
        m.waitMillis(255);
        try {
            m.send();
        } catch (CBusCommandException e) {
            return false;
        }

        boolean result = true;

        // A changed result means the replies may not describe one consistent moment, so the scan
        // is rejected and callers such as discoverNetwork retry.
        if (m.changed) {
            result = false;
        }

        if (m.responseCount < 3) {
            result = false;
        }

        for (int i = 0; i < m.responseCount; ++i) {
            // All replies are parsed even after one fails, so presence flags from good replies are
            // still applied.
            result &= handleUnitReply(m.getResponsePacketAt(i), identifyOnly);
        }

        // Only a successful full scan copies the identified-unit counter into unitCount and clears
        // it for the next scan; an identify-only scan leaves both counts alone.
        if (result & !identifyOnly) {
            unitCount = identifiedUnits;
            identifiedUnits = 0;
        }

        return result;
    }

    /** Gets or identifies a unit on the network **/
    public final CBusUnit getOrScanUnit(int address, boolean identify) {
        // A missing unit is identified only when asked, and the result is read again from the
        // table, so null still comes back when identification fails.
        CBusUnit unit = getUnit(address);
        if (unit == null && identify) {
            identifyUnitAt(address);
        }

        return getUnit(address);
    }

    /** Gets a unit on the network **/
    public final CBusUnit getUnit(int address) {
        // Out-of-range addresses, including negatives, give null instead of an exception.
        if (address >= 0 && address < unitCapacity) {
            return units[address];
        }
        return null;
    }

    public final CBusUnit[] getUnits() {
        return units;
    }

    /**
     * Decodes one presence bitmap reply. The header character picks the layout: 'C' or 'D' starts
     * the length byte at the front, 'E' or 'F' adds two characters first, and the length is the
     * header byte with its top bits cleared.
     */
    private boolean handleUnitReply(CBusCommandPacket packet, boolean identifyOnly) {
        if (packet == null) {
            return false;
        }

        String text = packet.hexPayload;
        if (text == null) {
            return false;
        }

        if (text.length() < 10) {
            return false;
        }

        // strip off the prefix from sync packets
        String data = PendingCommand.hasSixFlag(text) ? text.substring(8, text.length()) : text;

        int offset;
        int byteCount;
        int status;
        int firstAddress;

        try {
            char header = data.charAt(0);
            if (header != 'C' && header != 'D') {
                if (header != 'E' && header != 'F') {
                    return false;
                }
                // For example header "E7" gives 0xE7 ^ 0xE0 = 7 bytes with offset 2, while "C5"
                // gives 0xC5 ^ 0xC0 = 5 bytes with offset 0.
                byteCount = PendingCommand.parseHex(data.substring(0, 2)) ^ 0xe0;
                offset = 2;
            } else {
                offset = 0;
                byteCount = PendingCommand.parseHex(data.substring(0, 2)) ^ 0xc0;
            }
            // The status byte and the first unit address follow the header; any non-hex text in
            // them rejects the reply.
            status = PendingCommand.parseHex(data.substring(offset + 2, offset + 4));
            firstAddress = PendingCommand.parseHex(data.substring(offset + 4, offset + 6));
        } catch (NumberFormatException e) {
            return false;
        }

        // Check the checksum
        if (!verifyChecksum(packet.originalHex, (packet.originalHex.length() - 4) / 2)) {
            return false;
        }

        // Parse the reply, one nibble at a time
        int address = firstAddress;
        // Each data byte describes four addresses: its low hex digit covers address and address+1,
        // its high digit address+2 and address+3. With byteCount 5 and offset 0 the loop reads
        // positions 6, 8 and 10, covering twelve addresses from firstAddress.
        for (int i = 6 + offset; i < 2 * byteCount + 2; i += 2) {
            if (status != 255) {
                // Any status other than 255 rejects the reply once there is data to read.
                return false;
            }

            updateUnitFlags(data.charAt(i + 1), address, identifyOnly);
            updateUnitFlags(data.charAt(i), address + 2, identifyOnly);

            address += 4;
        }

        return true;
    }

    /**
     * Splits one hex digit into two 2-bit fields: bits 0-1 for address and bits 2-3 for address+1.
     * A non-zero field means present, and both bits set means errored, so '6' marks both present
     * without errors, 'F' both present and errored, '0' both absent.
     */
    private final void updateUnitFlags(char unitChar, int address, boolean identifyOnly) {
        int nibble = hexDigitValue(unitChar);

        // Check the lower pair of bits
        if ((nibble & 0x3) != 0) {
            // During a full scan a present address is also identified and counted, and an absent
            // one has its unit removed; an identify-only scan updates the flags alone.
            if (!identifyOnly) {
                Log.logEvent(8, 731, settings, "unit at " + Integer.toString(address));
                identifyAndCount(address);
            }

            unitSyncRecords[address].present = true;
            unitSyncRecords[address].errored = (nibble & 0x3) == 0x3;
        } else {
            if (!identifyOnly) {
                removeUnit(address);
            }

            unitSyncRecords[address].present = false;
            unitSyncRecords[address].errored = false;
        }

        // Check the upper pair of bits
        if ((nibble & 0xc) != 0) {
            if (!identifyOnly) {
                Log.logEvent(8, 731, settings, "unit at " + Integer.toString(address + 1));
                identifyAndCount(address + 1);
            }

            unitSyncRecords[address + 1].present = true;
            unitSyncRecords[address + 1].errored = (nibble & 0xc) == 0xc;
            return;
        }

        if (!identifyOnly) {
            removeUnit(address + 1);
        }

        unitSyncRecords[address + 1].present = false;
        unitSyncRecords[address + 1].errored = false;
    }

    public final void createApplication(int address) {
        // Creates only into an empty, in-range slot; existing applications and bad addresses are
        // left alone.
        if (address >= 0 && address < applicationCapacity && applications[address] == null) {
            applications[address] = ApplicationCatalog.createApplication(this, address);
        }
    }

    public final void logChecksumError(String response) {
        Log.logEvent(2, 920, settings, "receive checksum error: " + response);
    }

    private static int hexDigitValue(char hex) {
        // Expects an uppercase hex digit: anything above '@' is read as a letter, so 'B' gives 11,
        // while '7' gives 7 from the digit branch.
        return (hex > '@' ? hex + 10 - 'A' : hex - '0');
    }

    /**
     * Checks a hex reply whose checksum byte follows byteCount + 1 data bytes. Each failure kind
     * is logged separately, and a mismatch returns false.
     */
    public final boolean verifyChecksum(String response, int byteCount) {
        if (response == null) {
            Log.logEvent(2, 920, settings, "receive checksum error: null response");
            return false;
        }

        int length = response.length();
        // The text must hold the summed bytes plus the checksum byte, byteCount * 2 + 4
        // characters; handleResponse passes (length - 4) / 2, which makes this exact.
        if (length < byteCount * 2 + 4) {
            Log.logEvent(2, 920, settings, "receive checksum error: response truncated");
            return false;
        }

        int supplied;
        int sum = 0;

        try {
            supplied = PendingCommand.parseHex(response.substring(byteCount * 2 + 2, byteCount * 2 + 4));

            // Sums byteCount + 1 bytes from the start; for "0203FB" with byteCount 1 the sum is
            // 0x02 + 0x03 = 5, its complement is 0xFA, plus one gives 0xFB, which matches the
            // supplied "FB".
            for (int i = 0; i < byteCount + 1; ++i) {
                sum += PendingCommand.parseHex(response.substring(i * 2, i * 2 + 2));
            }
        } catch (NumberFormatException e) {
            Log.logEvent(2, 920, settings, "receive checksum error: response garbled");
            return false;
        }

        // Two's complement of the byte sum
        int calculated = (sum & 0xFF) ^ 0xFF;
        calculated++;
        calculated &= 0xFF;

        if (calculated != supplied) {
            Log.logEvent(2, 920, settings, "receive checksum error: expected: " + Integer.toString(supplied) + "\tcalculated: " + Integer.toString(calculated));
        }

        return calculated == supplied;
    }

    // -- accessors: -----------------------------------------------------------

    public final String getName() {
        return name;
    }

    /** Get an interface option value **/
    public final String getInterfaceOption(String option) {
        // Options text shorter than two characters yields null. Tokens split on spaces,
        // semicolons, equals signs and line breaks and are read as key-value pairs, so
        // "port=10001;mode=x" with option "MODE" returns "x"; a final key with no value yields
        // null.
        if (interfaceOptions != null && interfaceOptions.length() >= 2) {
            StringTokenizer st = new StringTokenizer(interfaceOptions, " ;=\t\n\r\f");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();

                if (!st.hasMoreTokens()) {
                    return null;
                }

                if (token.equalsIgnoreCase(option)) {
                    return st.nextToken();
                }
                st.nextToken();
            }
            return null;
        }
        return null;
    }

    public final String getInterfaceOptions() {
        return interfaceOptions;
    }

    public final void setSequenceCounter(int sequence) {
        // The queue is ordered: values come out of getSequenceCounter in the order they were put
        // in.
        sequenceCounter.enqueue(sequence);
    }

    public final int getSequenceCounter() {
        return sequenceCounter.dequeue();
    }

    /**
     * The unit-auto-delete setting, "yes" by default, decides between deleting the unit object and
     * keeping it in state 4 marked unavailable.
     */
    public final void removeUnit(int address) {
        CBusUnit unit = units[address];
        if (unit != null) {
            if (getProjectSetting("unit-auto-delete", "yes").equalsIgnoreCase("yes")) {
                unit.logUnitDeleted();
                units[address] = null;
                unit.onChanged();
                return;
            }
            unit.setState(4);
            unit.logUnavailable();
        }
    }

    public final boolean recreateUnit(int address, String type, String version) {
        // Clearing the slot first forces createUnit to query the device and build a fresh object.
        units[address] = null;
        return createUnit(address, type, version);
    }

    public final void clearUnit(int address) {
        units[address] = null;
    }

    public final void identifyAndCount(int address) {
        // Counts the address even when identification fails, so identifiedUnits tracks present
        // addresses seen during a full scan rather than successful identifies.
        identifyUnitAt(address);
        countIdentifiedUnit();
    }

    // units:

    public final boolean identifyUnitAt(int address) {
        // The four wrappers differ only in which of type, version and phantom they pass; null type
        // or version means ask the device.
        return identifyAndCreateUnit(address, null, null, false);
    }

    public final boolean identifyUnit(int address, boolean phantom) {
        return identifyAndCreateUnit(address, null, null, phantom);
    }

    public final boolean createUnit(int address, String type, String version) {
        return identifyAndCreateUnit(address, type, version, false);
    }

    public final boolean createUnitChecked(int address, String type, String version, boolean phantom) {
        return identifyAndCreateUnit(address, type, version, phantom);
    }

    /**
     * An existing unit, unless phantom mode asks for a fresh query, is just re-synced. Otherwise
     * type and version are fetched as needed, recorded in the sync record, and a unit of matching
     * type and version is kept or a new one created. Any exception is logged and returns false.
     */
    public final boolean identifyAndCreateUnit(int address, String type, String version, boolean phantom) {
        int[] app = null;

        try {
            if (units[address] != null && !phantom) {
                return units[address].syncUnit();
            }
            // Without query support the version comes from a plain parameter request and defaults
            // to "0" when missing; only a missing type fails.
            if (!supportsQueries()) {
                if (type == null) {
                    CBusParameterCommand typeCommand = new CBusParameterCommand();
                    typeCommand.network = this;
                    type = typeCommand.sendStringRequest(this, address, 1);
                }
                if (type == null) {
                    return false;
                }
                if (version == null) {
                    CBusParameterCommand versionCommand = new CBusParameterCommand();
                    versionCommand.network = this;
                    version = versionCommand.sendStringRequest(this, address, 2);
                }
                if (version == null) {
                    version = "0";
                }
            } else {
                if (type == null) {
                    CBusParameterCommand typeCommand = new CBusParameterCommand();
                    typeCommand.network = this;
                    if ((type = typeCommand.sendStringRequest(this, address, 1)) == null) {
                        return false;
                    }
                }
                // With query support the version is taken from the device identity's serial, and
                // that identity also supplies the application list applied to the unit below.
                if (version == null) {
                    DeviceIdentity identity = new DeviceIdentity();
                    identity.network = this;
                    if (!identity.waitMillis(address)) {
                        return false;
                    }
                    version = identity.getSerial();
                    app = identity.addresses;
                }
            }
            unitSyncRecords[address].type = type;
            unitSyncRecords[address].version = version;

            Log.logEvent(9, 733, settings, "address: " + Integer.toString(address) + " unit type: " + type + " version: " + version);

            // Drop an existing unit whose type or version differs
            if (units[address] != null && (!type.equals(units[address].type) || !version.equals(units[address].version))) {
                units[address] = null;
                Log.logEvent(9, 733, settings, "Net Sync: dropping incorrect unit address=" + Integer.toString(address) + " type=" + type + " version=" + version);
            }

            boolean known = true;
            // New units are reported when report-new-objects is on; creation goes through
            // createUnitInSlot, which syncs the unit unless phantom mode is set.
            if (units[address] == null) {
                if (reportNewObjects) {
                    Log.logEvent(3, 829, settings, "new cbus unit: address=" + Integer.toString(address) + " type=" + type + " version=" + version + " not defined for this network.");
                }
                known = createUnitInSlot(address, type, version, phantom);
                if (app != null) {
                    units[address].setApplications(app);
                }
            } else if (app != null) {
                units[address].setApplications(app);
            }

            if (!known) {
                Log.logEvent(2, 831, settings, "error creating cbus unit: address=" + Integer.toString(address) + " type=" + type + " version=" + version);
            }

            return known;
        } catch (Exception e) {
            Log.logEvent(2, 831, settings, "error creating cbus unit: address=" + Integer.toString(address) + " exception: " + e);
            return false;
        }
    }

    public final synchronized boolean createUnitDefault(int address, String type, String version) {
        return createUnitInSlot(address, type, version, false);
    }

    /**
     * Fails for out-of-range addresses, unknown types and filled slots; a created non-phantom unit
     * must also pass syncUnit, yet stays in the slot even when that sync fails.
     */
    public final synchronized boolean createUnitInSlot(int address, String type, String version, boolean phantom) {
        if (address >= 0 && address < unitCapacity) {
            CBusUnit unit;
            if ((unit = UnitCatalog.createUnit(this, address, type, version, null)) != null && units[address] == null) {
                units[address] = unit;
                if (!phantom) {
                    return unit.syncUnit();
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Used when loading stored units: an occupied slot is kept as is, and the new unit gets the
     * stored response blocks without touching the device.
     */
    public final synchronized void addUnit(int address, String unitType, String version, PropertyList blocks, String catalogNumber) {
        if (address >= 0 && address < unitCapacity) {
            if (units[address] != null) {
                return;
            }

            CBusUnit unit;
            if ((unit = UnitCatalog.createUnit(this, address, unitType, version, catalogNumber)) != null) {
                unit.responseCache = blocks;
                units[address] = unit;
            }
        }
    }

    /**
     * Makes up to retries + 1 attempts, three with the default 2. Each attempt measures the route
     * to the unit, then sends an address-change command using that hop count; a send error or an
     * incomplete command tries again.
     */
    public final synchronized boolean moveUnit(int from, int to, boolean ignoreNak) {
        if (from == to) {
            return true;
        }

        int maxRetries = retries;
        int attempt = 0;
        while (attempt++ <= maxRetries) {
            DuplicateCheckRequest m = new DuplicateCheckRequest();
            m.network = this;
            m.configure(from, 32);
            try {
                m.send();
            } catch (CBusCommandException e1) {
                e1.report();
                return false;
            }
            int hops;
            // A negative result from the route request ends the move at once instead of retrying.
            if ((hops = m.notifyWaiters()) < 0) {
                return false;
            }

            // Extended change address
            CBusCommand p = new CBusCommand();
            p.setupExtended(from, 32, 0x4E, to, hops);
            p.network = this;
            p.retryLimit = 0;

            try {
                p.send();
            } catch (CBusCommandException e) {
                e.report();
                continue;
            }

            if (!p.complete) {
                continue;
            }
            // A negative acknowledgement fails the move unless ignoreNak is set; relocateUnit
            // always sets it.
            if (!ignoreNak & p.reportFlag) {
                Log.logEvent(5, 840, settings, "Received Negative Acknowledge response from unit " + Integer.toString(from));
                return false;
            }

            // The unit object follows the device to its new slot and learns its new address
            // without further messages; the old slot is emptied.
            units[to] = units[from];
            EventLogger.logUnit(settings);
            if (units[to] != null) {
                units[to].setAddressSilently(to);
            }
            units[from] = null;
            return true;
        }

        return false;
    }

    public final void dispatchResponseToSender(PendingCommand cbuscommand) {
        // Treats a command the sender finished as if it had been received, removing it from the
        // receiver first.
        reader.remove(cbuscommand);
        handleResponse(new CBusCommandPacket(cbuscommand.command, this, cbuscommand.parameters));
    }

    public final void handleResponse(String response, CommandContext2 context) {
        // Wraps a raw response with the given context and passes it through the same
        // classification as received frames.
        handleResponse(new CBusCommandPacket(response, this, true, new CommandContext2[] { context }));
    }

    /**
     * Classifies a raw reply by its leading characters: several prefixes are dropped, a busy mark
     * is only logged, flagged frames count as lost sync, and the rest are passed to the PCI, to
     * bridge handling, or to routeResponse with the source address taken from characters 2-4.
     */
    public final void handleResponse(CBusCommandPacket packet) {
        String response = packet.originalHex;
        int len = response.length();

        if (len < 1) {
            return;
        }

        // Replies starting with these characters carry nothing for applications and are dropped
        // without a log entry.
        if (response.startsWith("~") || response.startsWith("@") || response.startsWith("1")) {
            return;
        }

        if (response.startsWith("!")) {
            Log.logEvent(4, 823, settings, "PCI busy indication");
            return;
        }

        if (len < 2) {
            return;
        }

        if (PendingCommand.isSpecialFrame(response)) {
            return;
        }

        // Frames flagged this way are counted in lostSyncPackets and reported as orphan replies
        // instead of being routed.
        if (PendingCommand.hasSixFlag(response)) {
            lostSyncPackets++;
            packet.reportOrphanReply();
            return;
        }

        if (response.startsWith("32")) {
            return;
        }
        if (response.startsWith("3B")) {
            return;
        }
        if (response.startsWith("43")) {
            return;
        }

        if (len < 3) {
            return;
        }

        if (response.startsWith("\\06") || response.startsWith("\\46")) {
            return;
        }

        if (len < 4) {
            return;
        }

        // Each prefix check runs only after the length check before it, so substring tests never
        // read past a short reply.
        if (response.startsWith("\\03")) {
            packet.routeTo(this);
            return;
        }

        if (response.startsWith("\\05")) {
            handleBridgeResponse(packet);
            return;
        }

        // A '5' in the second position marks a reply with a source address: for text starting
        // "050C" the source is 0x0C = 12 and the message starts at character 4.
        if (response.charAt(1) == '5') {
            if (len < 12) {
                Log.logEvent(4, 824, settings, "unknown cbus response: " + response);
                return;
            }

            // Replies already confirmed by the sender skip the checksum; others must pass it with
            // (length - 4) / 2 data bytes.
            int bytes = (response.length() - 4) / 2;
            if (!packet.confirmed && !verifyChecksum(response, bytes)) {
                return;
            }

            int source;
            try {
                source = PendingCommand.parseHex(response.substring(2, 4));
            } catch (NumberFormatException e) {
                return;
            }

            packet.message = response.substring(4);
            routeResponse(packet, source);
            return;
        }

        if (response.startsWith("38")) {
            if (len < 12) {
                Log.logEvent(4, 824, settings, "unknown cbus response: " + response);
                return;
            }

            // This form keeps the first byte and drops the source byte, so the routed message
            // still starts with the first byte.
            String payload = response.substring(0, 2) + response.substring(4, response.length());
            int source;
            try {
                source = PendingCommand.parseHex(response.substring(2, 4));
            } catch (NumberFormatException e) {
                return;
            }

            packet.message = payload;
            routeResponse(packet, source);
            return;
        }

        Log.logEvent(4, 824, settings, "unknown response: " + response);
    }

    /**
     * Returns null for an out-of-range or missing application; otherwise the application decides
     * what group to return for the given level.
     */
    public final Group2 getGroup(int applicationAddress, int group, int level) {
        if (applicationAddress >= 0 && applicationAddress < applicationCapacity) {
            ApplicationHandler2 application;
            if ((application = applications[applicationAddress]) != null) {
                return application.getGroup(group, level);
            }
            return null;
        }
        return null;
    }

    public final void handleBridgeResponse(CBusCommandPacket packet) {
        // The message starts at character 3 and is treated as coming from the PCI's address; with
        // no known PCI the source is -1.
        packet.message = packet.originalHex.substring(3);
        routeResponse(packet, pciAddress);
    }

    /**
     * Same parsing as the '5' replies in handleResponse, but requires at least 14 characters.
     */
    public final void handleCheckedResponse(CBusCommandPacket packet) {
        String result = packet.originalHex;
        int length = result.length();
        if (length < 14) {
            Log.logEvent(4, 824, settings, "unknown cbus response: " + result);
            return;
        }

        int byteCount = (result.length() - 4) / 2;
        if (!packet.confirmed && !verifyChecksum(result, byteCount)) {
            return;
        }

        int source;
        try {
            source = PendingCommand.parseHex(result.substring(2, 4));
        } catch (NumberFormatException e) {
            return;
        }

        packet.message = result.substring(4);
        routeResponse(packet, source);
    }

    /**
     * Route a response to its application, through bridges where necessary
     */
    public final void routeResponse(CBusCommandPacket packet, int source) {
        // The message starts with the application byte and a hop byte. Hops from 1 to 6 mean the
        // frame came through the bridge at source: it is sent on to that bridge's network with one
        // hop fewer, and only frames that find no such network are delivered here.
        if (packet == null) {
            return;
        }

        String response = packet.message;
        if (response == null) {
            return;
        }

        if (response.length() < 6) {
            Log.logEvent(4, 824, settings, "unknown response: " + response);
            return;
        }

        int applicationAddress;
        try {
            applicationAddress = PendingCommand.parseHex(response.substring(0, 2));
        } catch (NumberFormatException e) {
            Log.logEvent(4, 824, settings, "unknown response: " + response);
            return;
        }

        // Frames for application 255 are delivered only when their third byte is one of the four
        // listed codes; all others are dropped without a log entry.
        if (applicationAddress == 255 && !response.substring(4, 6).equals("03") && !response.substring(4, 6).equals("04")
                && !response.substring(4, 6).equals("13") && !response.substring(4, 6).equals("16")) {
            return;
        }

        int hops;
        try {
            hops = PendingCommand.parseHex(response.substring(2, 4));
        } catch (NumberFormatException e) {
            Log.logEvent(4, 824, settings, "unknown response: " + response);
            return;
        }

        int dataStart;
        if (hops > 0 && hops < 7) {
            // This response has come through a bridge
            int nextSource;
            try {
                nextSource = PendingCommand.parseHex(response.substring(4, 6));
            } catch (NumberFormatException e) {
                Log.logEvent(4, 824, settings, "unknown response: " + response);
                return;
            }
            dataStart = 6;

            // The network.auto-phantom-bridge setting, "yes" by default, allows a phantom bridge
            // and network to be created for an unknown bridge address.
            boolean addBridge = getProjectSetting("network.auto-phantom-bridge", "yes").equalsIgnoreCase("yes");
            CBusNetwork network = null;
            try {
                network = findBridgeNetwork(source, addBridge);
            } catch (CBusNetworkException e) {
                Log.logEvent(4, 824, settings, "error resolving bridge unit address: " + source);
            }
            if (network != null) {
                // Repack with one hop less and route onward
                String hopText = PendingCommand.toHexByte(hops - 1);
                // For message "38030C..." the hops are 3 and the next source 0x0C = 12; the
                // forwarded message becomes "3802" followed by everything after character 6, and
                // the far network routes it from source 12.
                packet.message = response.substring(0, 2) + hopText + response.substring(6, response.length());
                network.routeResponse(packet, nextSource);
                return;
            }
        } else {
            dataStart = 4;
        }

        // Unknown applications are created on first use, so only an address the catalog cannot
        // build is logged as unknown.
        ApplicationHandler2 application = getOrCreateApplication(applicationAddress, true);

        if (application == null) {
            Log.logEvent(4, 832, settings, "Response for unknown application address=" + Integer.toString(applicationAddress));
            return;
        }

        application.handleResponse(response.substring(dataStart, response.length()), source, packet.groups);

        // pass this on to the bridges of this network
        if (applicationConnect && !packet.relayed) {
            // Relaying to bridges happens once per packet: the relayed flag stops the same packet
            // bouncing back through other networks, and frames from a disconnected network
            // connection unit are not passed on.
            boolean shouldRelay = true;
            if (source >= 0 && source < CBusNetwork.unitCapacity && units[source] instanceof NetworkConnection) {
                NetworkConnection connection = (NetworkConnection) units[source];
                shouldRelay = connection.isConnected();
            }

            if (shouldRelay) {
                packet.relayed = true;
                for (int i = 0; i < CBusNetwork.unitCapacity; i++) {
                    if (units[i] instanceof CBusNetworkView) {
                        CBusNetworkView bridge = (CBusNetworkView) units[i];
                        bridge.relay(applicationAddress, packet, source);
                    }
                }
            }
        }
    }

    /**
     * Overridable so that network types can track the PCI address differently; -1 means unknown
     * throughout this class.
     */
    public void setPciAddress(int address) {
        pciAddress = address;
    }

    public int getPciAddress() {
        return pciAddress;
    }

    public final void routeToBridge(CBusCommandPacket packet) {
        // Delivers a packet as if it came from the root bridge's address, or from -1 when no root
        // bridge exists.
        routeResponse(packet, getOrphanBridgeAddress());
    }

    public final ApplicationHandler2 getDefaultApplication(boolean create) {
        return getOrCreateApplication(defaultApplication, create);
    }

    public final ApplicationHandler2 getOrCreateApplication(int address, boolean create) {
        // Creates a missing application only when asked; out-of-range addresses give null either
        // way.
        if (address >= 0 && address < applicationCapacity) {
            if (applications[address] == null && create) {
                applications[address] = ApplicationCatalog.createApplication(this, address);
            }
            return applications[address];
        }
        return null;
    }

    public final ApplicationHandler getApplicationValue(int n) {
        // Reads the nth item of the default application, or null when none exists.
        if (applications[defaultApplication] != null) {
            return applications[defaultApplication].getItem(n);
        }
        return null;
    }

    public final int getGroupCount() {
        if (applications[defaultApplication] != null) {
            return applications[defaultApplication].groupCount();
        }
        return 0;
    }

    @Override
    public final void onReset() {
        // Logs both the unit state and the interface state, then resets every application and unit
        // object.
        Log.logEvent(3, 701, settings, "state=" + getStateName());
        Log.logEvent(3, 701, settings, "interface-state=" + interfaceState);
        for (int i = 0; i < applicationCapacity; ++i) {
            if (applications[i] != null) {
                applications[i].onReset();
            }
        }

        for (int i = 0; i < 256; ++i) {
            if (units[i] != null) {
                units[i].onReset();
            }
        }
    }

    /**
     * Builds a comma list of addresses with unit objects, for example "1,5,12", by appending a
     * comma after each and dropping the last.
     */
    private String listUnitAddresses() {
        String s = "";
        for (int i = 0; i < unitCapacity; i++) {
            if (units[i] != null) {
                s = s + Integer.toString(i) + ",";
            }
        }
        if (s.length() > 1) {
            return s.substring(0, s.length() - 1);
        }
        return s;
    }

    private String listApplicationAddresses() {
        String s = "";
        for (int i = 0; i < applicationCapacity; i++) {
            if (applications[i] != null) {
                s = s + Integer.toString(i) + ",";
            }
        }
        if (s.length() > 1) {
            return s.substring(0, s.length() - 1);
        }
        return s;
    }

    private String getGroupNames() {
        String s = "";
        ApplicationHandler2 application;
        if ((application = applications[defaultApplication]) != null) {
            s = application.getGroupList();
        }
        return s;
    }

    public final void onPowerChange(boolean up) {
    }

    private void rampAllGroups(StringTokenizer arguments) throws MethodException {
        // The arguments are not used; the ramp itself is a static call on ApplicationHandler2, and
        // this instance only checks that a default application exists.
        if (applications[defaultApplication] != null) {
            ApplicationHandler2.rampAll();
            return;
        }
        throw new MethodException("No default application to ramp groups in");
    }

    // for getting contents of queues
    public String getPciValue(String type) {
        // Queue dumps come from the sender, so they are null while the interface is closed.
        if (sender != null) {
            return sender.dumpQueue(type);
        }
        return null;
    }

    public final int getUnitCount() {
        return unitCount;
    }

    private final void countIdentifiedUnit() {
        identifiedUnits++;
    }

    public final void setPciAddressFound(boolean flag) {
        pciAddressFound = flag;
    }

    public final boolean getPciAddressFound() {
        return pciAddressFound;
    }

    public final boolean getSpeedWrite() {
        return speedWrite;
    }

    public final String getInterfaceType() {
        return interfaceType;
    }

    public final String getInterfaceAddress() {
        return interfaceAddress;
    }

    // XON/XOFF from the local port
    public final void handleFlowControl(char c) {
        // Flow control characters from the local port switch the transmitter on or off only when
        // local flow control is enabled; other characters are ignored.
        if (localFlowControl) {
            if (c == '\u0011') {
                sender.enableTx();
                return;
            }
            if (c == '\u0013') {
                sender.disableTx();
            }
        }
    }

    public final void writeChars(char[] data) {
        // Passes the characters to the sender's echo check.
        sender.checkEcho(data);
    }

    /**
     * After telling every application, a PCI that is a NetworkConnection is disconnected and the
     * sync machine is sent back to the MMI phase, with the scheduler woken to run it.
     */
    public final void onPowerUp() {
        Log.logEvent(3, 852, settings, "C-Bus Network Powerup Detected");

        for (int i = 0; i < applicationCapacity; ++i) {
            ApplicationHandler2 application;
            if ((application = applications[i]) != null) {
                application.onPowerUp();
            }
        }

        int address;
        if ((address = getPciAddress()) < 0) {
            return;
        }

        CBusUnit unit;
        if ((unit = units[address]) instanceof NetworkConnection) {
            NetworkConnection connection = (NetworkConnection) unit;
            connection.disconnect();
            syncPhase = PHASE_MMI;
            scheduler.interruptThread();
        }
    }

    /**
     * Like a power-up but resets the PCI connection instead of disconnecting it; nothing happens
     * while the PCI address is unknown.
     */
    public final void onPciReset() {
        int address;
        if ((address = getPciAddress()) < 0) {
            return;
        }

        CBusUnit unit;
        if ((unit = units[address]) instanceof NetworkConnection) {
            NetworkConnection connection = (NetworkConnection) unit;
            connection.reset();
            syncPhase = PHASE_MMI;
            scheduler.interruptThread();
        }
    }

    /**
     * Detect and re-address duplicate units, optionally for the unit address given in the arguments
     */
    public final boolean unravel(StringTokenizer tokenizer, UnravelCheckListener listener) {
        // Without arguments, moves the PCI and bridge out of the way, separates duplicate units by
        // moving them to free addresses, then moves the PCI and bridge back. With a unit address
        // as the first token, only that address is handled by unravelUnit.
        int originalBridge = -1;
        int originalPci = -1;

        if (listener == null) {
            listener = new UnravelCheckListener((CommandContext2) null);
        }

        if (tokenizer != null && tokenizer.hasMoreTokens()) {
            int unit;
            try {
                unit = Integer.parseInt(tokenizer.nextToken());
            } catch (NumberFormatException e) {
                listener.onMessage("Unravel: bad unit address");
                return false;
            }

            if (unit >= 0 && unit < unitCapacity) {
                return unravelUnit(unit, listener);
            }
            listener.onMessage("Unravel: bad unit address");
            return false;
        }

        listener.onMessage("Unravel: initial unit check");
        int pci = getPciAddress();
        int bridge = getOrphanBridgeAddress();
        // When neither a PCI nor a root bridge is known, every present unit is relocated instead.
        boolean relocateAll = pci < 0 && bridge < 0;

        // Three identify-only scans must all succeed before any unit is moved.
        for (int i = 0; i < 3; ++i) {
            if (!scanUnits(true)) {
                listener.onMessage("Unravel: network scan failed");
                return false;
            }
        }

        if (isCancelled(listener)) {
            listener.onMessage("Unravel: stopped by command.");
            return false;
        }

        // A PCI at address 1 that is a localable CBus2PCI reporting isV3 is left in place; any
        // other known PCI is moved to a free address and its original address reserved.
        boolean keepPci = pci == 1 && units[1] instanceof CBus2PCILocalable && ((CBus2PCI) units[1]).isV3();

        if (keepPci) {
            listener.onMessage("Unravel: warning, not moving PCI from address 1 due to potential software burden.");
        } else if (pci >= 0) {
            originalPci = pci;
            listener.onMessage("Unravel: relocating PC Interface");
            setAddressReserved(pci, true);
            int movedPci = findFreeAddress();
            if (relocateUnit(pci, listener, movedPci)) {
                setPciAddress(movedPci);
            }
        }

        if (isCancelled(listener)) {
            listener.onMessage("Unravel: stopped by command.");
            return false;
        }

        // A root bridge at address 1 stays put; any other is moved to a free address with its
        // original address reserved.
        if (bridge == 1) {
            listener.onMessage("Unravel: warning, not moving bridge from address 1 due to potential software burden.");
        } else if (bridge >= 0) {
            listener.onMessage("Unravel: relocating Bridge");
            originalBridge = bridge;
            setAddressReserved(bridge, true);
            relocateUnit(bridge, listener, -1);
        }

        if (isCancelled(listener)) {
            listener.onMessage("Unravel: stopped by command.");
            return false;
        }

        if (relocateAll) {
            for (int i = 0; i < unitCapacity; ++i) {
                if (unitSyncRecords[i].present) {
                    listener.onMessage("Unravel: relocating: " + Integer.toString(i));
                    relocateUnit(i, listener, -1);

                    if (isCancelled(listener)) {
                        listener.onMessage("Unravel: stopped by command.");
                        return false;
                    }
                }
            }
        }

        // A full scan after the moves refreshes the unit table, so the duplicate probe below walks
        // current unit objects.
        scanUnits(false);

        if (isCancelled(listener)) {
            listener.onMessage("Unravel: stopped by command.");
            return false;
        }

        for (int i = 0; i < unitCapacity; ++i) {
            CBusUnit target = units[i];
            if (isCancelled(listener)) {
                listener.onMessage("Unravel: stopped by command.");
                return false;
            }
            if (target != null) {
                listener.onMessage("Unravel: scanning unit " + Integer.toString(i));

                // Each unit is probed with three different parameters; more than one reply to a
                // probe means duplicates, so one device is moved away and the probing continues.
                for (int pnum = 0; pnum < 3; ++pnum) {
                    if (isCancelled(listener)) {
                        listener.onMessage("Unravel: stopped by command.");
                        return false;
                    }

                    DuplicateCheckRequest cm = new DuplicateCheckRequest();
                    cm.configure(i, 128 + pnum);
                    cm.network = this;
                    cm.expectedCount = 2;
                    cm.maxSendRetries = 0;
                    cm.timeoutOverride = 2000;
                    try {
                        cm.send();
                    } catch (Exception e) {
                        System.err.println("Exception:" + e + "\n");
                    }

                    if (cm.responseCount > 1) {
                        // More than one unit answered, move one away and check again
                        listener.onMessage("Unravel: duplicate found, fixing");
                        relocateUnit(i, listener, -1);
                        pnum = 0;
                    }
                }
            }
        }

        if (isCancelled(listener)) {
            listener.onMessage("Unravel: stopped by command.");
            return false;
        }

        listener.onMessage("Unravel: performing final scan");
        // The final scan's result becomes the return value, even though the PCI and bridge moves
        // below can still fail.
        boolean ok = scanUnits(false);

        int newPciAddress = getPciAddress();
        // Any unit now sitting at the original PCI address is moved away first, then the PCI
        // returns there and the reservation is lifted.
        if (originalPci >= 0) {
            if (unitSyncRecords[originalPci].present) {
                if (isCancelled(listener)) {
                    listener.onMessage("Unravel: stopped by command.");
                    return false;
                }

                listener.onMessage("Unravel: Moving unit from original PCI address");
                relocateUnit(originalPci, listener, -1);
            }

            listener.onMessage("Unravel: relocating PCI to original address");
            if (relocateUnit(newPciAddress, listener, originalPci)) {
                setPciAddress(originalPci);
            }
            setAddressReserved(originalPci, false);
        }

        if (originalBridge >= 0) {
            if (unitSyncRecords[originalBridge].present) {
                if (isCancelled(listener)) {
                    listener.onMessage("Unravel: stopped by command.");
                    return false;
                }

                listener.onMessage("Unravel: Moving unit from original bridge address");
                relocateUnit(originalBridge, listener, -1);
            }

            int newBridgeAddress;
            // The bridge returns only when a root bridge is found again; the reservation is lifted
            // either way.
            if ((newBridgeAddress = getOrphanBridgeAddress()) >= 0) {
                if (isCancelled(listener)) {
                    listener.onMessage("Unravel: stopped by command.");
                    return false;
                }

                listener.onMessage("Unravel: Relocating bridge to original address");
                relocateUnit(newBridgeAddress, listener, originalBridge);
            }
            setAddressReserved(originalBridge, false);
        }

        listener.onMessage("Unravel: complete");
        return ok;
    }

    /**
     * Needs an initial identify-only scan, moves the unit at the address away, then probes the
     * address three ways and moves away any further duplicates. Returns true only if every move
     * succeeded.
     */
    public final boolean unravelUnit(int address, UnravelCheckListener listener) {
        int failures = 0;
        if (!scanUnits(true)) {
            listener.onMessage("Unravel: initial mmi failed");
            return false;
        }

        listener.onMessage("Unravel: moving top unit");
        if (!relocateUnit(address, listener, -1)) {
            failures++;
        }

        listener.onMessage("Unravel: scanning unit " + Integer.toString(address));
        for (int i = 0; i < 3; ++i) {
            if (isCancelled(listener)) {
                listener.onMessage("Unravel: stopped by command.");
                return false;
            }

            DuplicateCheckRequest cm = new DuplicateCheckRequest();
            cm.configure(address, 128 + i);
            cm.network = this;
            cm.expectedCount = 2;
            cm.maxSendRetries = 0;
            cm.timeoutOverride = 2000;
            try {
                cm.send();
            } catch (Exception e) {
                System.err.println("Exception:" + e + "\n");
            }

            if (cm.responseCount > 1) {
                // More than one unit answered, move one away and check again
                listener.onMessage("Unravel: duplicate found, fixing");
                if (!relocateUnit(address, listener, -1)) {
                    failures++;
                }
                i = 0;
            }
        }

        return failures == 0;
    }

    public final void identifyUnitOrFail(int address) throws CBusNetworkException {
        // Forces a fresh phantom-mode query and then reads the serial number of the resulting
        // unit.
        if (!identifyUnit(address, true)) {
            throw new CBusNetworkException("identify unit failed");
        }

        CBusUnit unit;
        if ((unit = units[address]) != null) {
            unit.readSerialNumber();
        }
    }

    /**
     * Move a unit to the given address, or to a free address when the target is negative
     */
    public final boolean relocateUnit(int from, UnravelCheckListener listener, int to) {
        // A negative target picks the lowest free address; a cancelled listener stops before
        // anything is sent.
        int newAddress = to < 0 ? findFreeAddress() : to;

        if (isCancelled(listener)) {
            listener.onMessage("Unravel: stopped by command.");
            return false;
        }

        listener.onMessage("Unravel: moving unit at " + Integer.toString(from) + " to " + Integer.toString(newAddress));
        if (!moveUnit(from, newAddress, true)) {
            listener.onMessage("Unravel: address change failed");
            return false;
        }

        if (isCancelled(listener)) {
            listener.onMessage("Unravel: stopped by command.");
            return false;
        }

        // After the move the presence flags are refreshed, and both addresses are re-identified
        // with fresh unit objects, since the old address may still hold another device that shared
        // it.
        scanUnits(true);

        if (isCancelled(listener)) {
            listener.onMessage("Unravel: stopped by command.");
            return false;
        }

        if (unitSyncRecords[newAddress].present) {
            units[newAddress] = null;
            identifyAndCount(newAddress);
        }

        if (unitSyncRecords[from].present) {
            units[from] = null;
            identifyAndCount(from);
        }

        listener.onMessage("Unravel: address changed");
        return true;
    }

    public final void setAddressReserved(int address, boolean flag) {
        // Reserved addresses are skipped by findFreeAddress until cleared.
        reservedAddresses[address] = flag;
    }

    public final int findFreeAddress() {
        // Address 0 is never chosen; a free address has no unit object, no presence flag and no
        // reservation, and -1 means none is left.
        for (int i = 1; i < unitCapacity; ++i) {
            if (units[i] == null && !unitSyncRecords[i].present && !reservedAddresses[i]) {
                return i;
            }
        }
        return -1;
    }

    private int getOrphanBridgeAddress() {
        // Returns the lowest address holding a bridge that reports itself as root, or -1.
        for (int i = 0; i < unitCapacity; ++i) {
            if (units[i] != null && units[i] instanceof CBusNetworkView && ((CBusNetworkView) units[i]).isRoot()) {
                return i;
            }
        }
        return -1;
    }

    public final int getPciOrBridgeAddress() {
        // Falls back to the root bridge address when the PCI address is unknown.
        int address;
        if ((address = getPciAddress()) < 0) {
            return getOrphanBridgeAddress();
        }
        return address;
    }

    public final Project getProject() {
        return project;
    }

    public final String getProjectName() {
        if (project != null) {
            return project.name;
        }
        return null;
    }

    public final void setProjectName(byte[] compressedName) throws CBusNetworkException {
        // Only a six-byte name is accepted, and it is written to the first present unit other than
        // address 0 that identifies.
        if (compressedName.length != 6) {
            throw new CBusNetworkException("bad compressed name");
        }
        CBusUnit unit;
        if ((unit = findFirstSyncedUnit()) == null) {
            throw new CBusNetworkException("Can't find unit to set project name in");
        }
        unit.saveProjectName(compressedName);
    }

    // String-based address resolution for this network
    //

    @Override
    public final void accept(StringTokenizer arguments, boolean forPort, ParsedArgs list, boolean createAllowed, String lastToken) throws AddressParseException {
        // Resolves address tokens relative to this network. No token selects the network itself; a
        // leading "p" switches to unit addressing, where one token names units and a second names
        // a terminal on them. Otherwise the first token names applications and any further tokens
        // go to them.
        boolean port = forPort;
        String unitToken = "";
        String applicationToken = "";
        String token;

        try {
            if ((token = arguments.nextToken()).equalsIgnoreCase("p")) {
                port = true;
                token = arguments.nextToken();
            }
        } catch (NoSuchElementException e) {
            list.add(this);
            return;
        }

        if (port) {
            unitToken = token;
        } else {
            applicationToken = token;
        }

        String next;
        try {
            next = arguments.nextToken();
        } catch (NoSuchElementException e) {
            if (port) {
                resolveUnitAddresses(unitToken, list, createAllowed, lastToken);
                return;
            }
            resolveApplications(applicationToken, list, createAllowed);
            return;
        }
        // In unit mode at most two tokens are allowed; a third raises a syntax error.
        if (port) {
            if (arguments.hasMoreTokens()) {
                throw new AddressSyntaxException("syntax error");
            }
            resolveUnitTarget(unitToken, next, list, createAllowed, lastToken);
            return;
        }
        // Application addressing hands the remaining tokens to each matched application.
        resolveAddressTokens(applicationToken, next, arguments, list, createAllowed, lastToken);
    }

    private void resolveUnitAddresses(String token, ParsedArgs list, boolean createAllowed, String lastToken) throws AddressParseException {
        // "*" lists every existing unit and cannot be combined with creation.
        if (token.equals("*")) {
            if (createAllowed) {
                throw new CanNotCreateException("Can not create multiple units");
            }

            for (int i = 0; i < unitCapacity; ++i) {
                if (units[i] != null) {
                    list.add(units[i]);
                }
            }
            return;
        }

        int address;
        try {
            // Numbers are accepted only within 0..unitCapacity - 1; anything else is reported as a
            // bad unit address.
            address = AddressResolver.parseNumberInRange(token, 0, unitCapacity - 1);
        } catch (NumberFormatException e) {
            throw new AddressSyntaxException("Bad unit address");
        }

        if (units[address] != null) {
            list.add(units[address]);
            return;
        }
        if (createAllowed) {
            // lastToken holds "type/version" for the new unit
            StringTokenizer typeAndVersion;
            // For creation, lastToken must split on "/" into exactly a type and a version; the
            // unit is created without a device query through createUnitDefault.
            if ((typeAndVersion = new StringTokenizer(lastToken, "/")).countTokens() != 2) {
                throw new CanNotCreateException("Bad arguments");
            }
            if (createUnitDefault(address, typeAndVersion.nextToken(), typeAndVersion.nextToken())) {
                list.add(units[address]);
                return;
            }
            throw new CanNotCreateException("Can not create unit");
        }
        throw new DoesNotExistException("Unit not found");
    }

    /** Resolves applications relative to this network **/
    private void resolveApplications(String address, ParsedArgs list, boolean createIfAbsent) throws AddressParseException {
        // "*" lists every existing application, "~" means the default application, and a number
        // must fall within the application range.
        if (address.equals("*")) {
            if (createIfAbsent) {
                throw new CanNotCreateException("Can not create multiple applications");
            }

            for (int i = 0; i < applicationCapacity; ++i) {
                if (applications[i] != null) {
                    list.add(applications[i]);
                }
            }
            return;
        }

        int applicationAddress;
        try {
            if (address.equals("~")) {
                applicationAddress = defaultApplication;
            } else {
                applicationAddress = AddressResolver.parseNumberInRange(address, 0, applicationCapacity - 1);
            }
        } catch (NumberFormatException e) {
            throw new AddressSyntaxException("Bad application address");
        }

        if (applications[applicationAddress] != null) {
            list.add(applications[applicationAddress]);
            return;
        }
        // A missing application is built from the catalog when creation is allowed and added to
        // the list as it is, without checking whether the catalog returned null.
        if (createIfAbsent) {
            ApplicationHandler2 application = ApplicationCatalog.createApplication(this, applicationAddress);
            applications[applicationAddress] = application;
            list.add(application);
            return;
        }
        throw new DoesNotExistException();
    }

    /**
     * One extra token goes to handleAddress with lastToken, two go to handleAddressPair, and more
     * than two go to handleAddressCommand with the tokenizer, for each application the first token
     * matched.
     */
    private void resolveAddressTokens(String addressStr, String s1, StringTokenizer arguments, ParsedArgs list, boolean createAddress, String lastToken)
            throws AddressParseException {
        ParsedArgs addressList = new ParsedArgs();
        String s2 = null;
        boolean moreTokens = false;

        resolveApplications(addressStr, addressList, createAddress);
        if (arguments.hasMoreTokens()) {
            s2 = arguments.nextToken();
            if (arguments.hasMoreTokens()) {
                moreTokens = true;
            }
        }

        Enumeration e = addressList.elements();
        while (e.hasMoreElements()) {
            if (s2 != null) {
                if (moreTokens) {
                    ApplicationHandler2 a = (ApplicationHandler2) e.nextElement();
                    a.handleAddressCommand(s1, s2, arguments, list, createAddress);
                    continue;
                }
                ApplicationHandler2 a = (ApplicationHandler2) e.nextElement();
                a.handleAddressPair(s1, s2, list, createAddress);
                continue;
            }
            ApplicationHandler2 a = (ApplicationHandler2) e.nextElement();
            a.handleAddress(s1, list, createAddress, lastToken);
        }
    }

    private void resolveUnitTarget(String address, String next, ParsedArgs list, boolean createUnit, String lastToken) throws AddressParseException {
        // Terminals cannot be created, so the unit lookup below always runs without creation.
        if (createUnit) {
            throw new CanNotCreateException("Can not create terminal");
        }

        ParsedArgs addressList = new ParsedArgs();
        resolveUnitAddresses(address, addressList, createUnit, lastToken);

        Enumeration e = addressList.elements();
        while (e.hasMoreElements()) {
            CBusUnit unit = (CBusUnit) e.nextElement();
            unit.addTerminal(next, list);
        }
    }

    // Utility
    //

    public final int getRetryCount() {
        return retries;
    }

    public final int getRetries() {
        return retries;
    }

    public final boolean getStopRequested() {
        return stopRequested;
    }

    public final void requestStop() {
        // Also turns off fast start, so requestFastStart has no effect afterwards; the sync phases
        // check stopRequested to skip PCI sync, shorten discovery retries and park in the topology
        // phase.
        stopRequested = true;
        allowFastStart = false;
    }

    public final String getProjectSetting(String name, String defaultValue) {
        // Without a project every setting reads as its default.
        if (project != null) {
            return project.getParameter(name, defaultValue);
        }
        return defaultValue;
    }

    public final boolean getAutoSync() {
        return autoSync;
    }

    public final void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    // State management
    //

    public final void setInterfaceState(String newState) {
        // Null is ignored, and setting the current state again logs nothing.
        if (newState == null) {
            return;
        }

        if (!newState.equals(interfaceState)) {
            interfaceState = newState;
            Log.logEvent(7, 755, settings, "InterfaceState=" + newState);
            EventLogger.logInterfaceState(settings, newState);
        }
    }

    /**
     * The state change itself happens under this object's lock; real changes are logged at level 7
     * with the old and new names, while repeats are logged at level 9. stateNames is indexed
     * directly with newState.
     */
    public final boolean changeStateTo(int newState, String reason) {
        if (stateLock == null) {
            stateLock = new Object();
        }

        String oldStateName;
        boolean changed;
        synchronized (this) {
            oldStateName = getStateName();
            if (changed = super.setState(newState)) {
                EventLogger.logUnitState(this);
            }
        }

        String newStateName = stateNames[newState];

        if (changed) {
            Log.logEvent(7, 754, settings, "State=" + newStateName + " Previous=" + oldStateName + " Reason=" + reason);
        } else {
            Log.logEvent(9, 757, settings, "State=" + newStateName + " Previous=(unchanged) Reason=" + reason);
        }

        return changed;
    }

    @Override
    public final boolean setState(int newState) {
        // Every inherited state change passes through changeStateTo, with no reason text.
        return changeStateTo(newState, (String) null);
    }

    public final int getSyncState() {
        return syncState;
    }

    public final String getSyncStateName() {
        // syncState must stay within 0..7 to index the name array.
        return syncStateNames[syncState];
    }

    public final void setSyncState(int state) {
        // Only real changes are logged.
        if (syncState != state) {
            syncState = state;
            String newState = getSyncStateName();
            Log.logEvent(7, 756, settings, "SyncState=" + newState);
        }
    }

    public static int getUnitCapacity() {
        return unitCapacity;
    }

    public boolean supportsQueries() {
        // Networks that cannot query units override this to false, which makes identification use
        // plain parameter requests and skips PCI sync.
        return true;
    }

    /**
     * A non-negative address that differs from lastFailedAddress adds one failure, the same
     * address resets the count to zero, and a negative address adds one and clears
     * lastFailedAddress. With maxCommandFailures 2, failures at addresses 5 and then 7 from a
     * cleared state reach 2 and set state 4.
     */
    public final void recordFailure(int address, String detail) {
        if (address >= 0) {
            if (lastFailedAddress != address) {
                consecutiveFailures++;
            } else {
                lastFailedAddress = address;
                consecutiveFailures = 0;
            }
        } else {
            consecutiveFailures++;
            lastFailedAddress = -1;
        }

        if (consecutiveFailures >= maxCommandFailures) {
            changeStateTo(4, detail);
        }
    }

    public final void onCommandSent(boolean checkState) {
        // Sending a command resets the failure status
        lastFailedAddress = -1;
        consecutiveFailures = 0;

        // A successful send while in state 4 returns the network to state 3 when the caller asks
        // for the check.
        if (checkState && isState(4)) {
            changeStateTo(3, "Command sent OK");
        }
    }

    public final void setInterfaceAddress(String interfaceAddress) {
        this.interfaceAddress = interfaceAddress;
    }

    public final void setName(String name) {
        // The settings object is renamed before the field changes, with the project passed so it
        // can register the new name.
        settings.setName(name, project, false);
        this.name = name;
    }

    public final String describe(boolean full) {
        // The full form adds project name, settings address and object id in front; the short
        // form, used by logState, lists interface type, address, unit state and interface state.
        StringBuffer sb = new StringBuffer();
        if (full) {
            sb.append("project=" + project.name);
            sb.append(" address=" + settings.getAddress());
            String oid;
            if ((oid = settings.getOid()) == null) {
                oid = "";
            }
            sb.append(" OID=" + oid + " ");
        }

        sb.append("interfaceType=" + interfaceType);
        sb.append(" interfaceAddress=" + interfaceAddress);
        sb.append(" state=" + getStateName());
        sb.append(" interfaceState=" + interfaceState);

        return sb.toString();
    }

    public final void logState() {
        String desc = describe(false);
        Log.logEvent(3, 704, settings, desc);
    }

    public final int getAvailableBytes() {
        try {
            // An I/O error on the input stream reads as zero bytes available.
            return inputStream.available();
        } catch (IOException e) {
            return 0;
        }
    }

    // Accessors used by the properties and methods

    public static String applicationAddressesOf(CBusNetwork network) {
        // These static helpers give the property and method objects above access to private
        // listing and ramp methods of a given network.
        return network.listApplicationAddresses();
    }

    public static String interfaceStateOf(CBusNetwork network) {
        return network.interfaceState;
    }

    public static String unitAddressesOf(CBusNetwork network) {
        return network.listUnitAddresses();
    }

    public static String groupNamesOf(CBusNetwork network) {
        return network.getGroupNames();
    }

    public static void rampAllGroupsOf(CBusNetwork network, StringTokenizer arguments) throws MethodException {
        network.rampAllGroups(arguments);
    }

    // Per-address sync record
    public static class SyncRecord {
        /**
         * present and errored come from the presence bitmap, type and version from identification,
         * and state records the sync outcome for this address during the current cycle.
         */
        public boolean present;
        public boolean errored;
        public String type;
        public String version;
        public int state;
        public long lastSync;
        public long lastCheck;

        /**
         * A record starts a cycle as normal, becomes synced after a successful identify, or error
         * after a failed one; countUnitErrors counts the error records.
         */
        static final int SR_NORMAL = 0;
        static final int SR_SYNC = 1;
        static final int SR_ERROR = 2;
    }
}

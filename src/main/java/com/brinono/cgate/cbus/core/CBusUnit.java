package com.brinono.cgate.cbus.core;

import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.DoesNotExistException;
import com.brinono.cgate.sys.expose.ParameterException;
import com.brinono.cgate.sys.expose.ParameterOperationFailedException;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.BooleanParameter;
import unnamed.CBusCommand;
import unnamed.CBusObject;
import unnamed.CBusParameterCommand;
import unnamed.CommandContext2;
import unnamed.CommandPacket;
import unnamed.AddressedPacket;
import unnamed.EventLogger;
import unnamed.ExposedMethod;
import unnamed.IntegerParameter;
import unnamed.Log;
import unnamed.NetworkAddressCommand;
import unnamed.ParameterMethod;
import unnamed.ParsedArgs;
import unnamed.PendingCommand;
import unnamed.MemoryRequest;
import unnamed.PropertyList;
import unnamed.RampLevel;
import unnamed.UnravelCheckListener;
import unnamed.StringParameter;
import unnamed.ValueHolder;
import unnamed.Group2;

/**
 * 
 * CBusUnit - represents a unit on a C-Bus network.
 * 
 */
public class CBusUnit extends CBusObject
{
    public static final int ADDRESS_SPACE = 256;
    /**
     * This sizes groups and slots in both constructors. getSlot checks against 16 directly, so the
     * two must stay equal.
     */
    public static final int SLOT_COUNT = 16;

    /** the applications mapped to this unit */
    public int[] applications;
    /** the groups mapped to this unit */
    public int[] groups;
    /** the ramp level of each slot in this unit */
    public RampLevel[] slots;
    /** the area read from the unit */
    public int area;

    /** the area group this unit currently belongs to */
    public Group2 currentArea;

    public String serialNumber;
    public String type;
    public String version;
    /**
     * Milliseconds from System.currentTimeMillis. It stays 0 until markSyncTime runs, which makes
     * the first isSyncDue true.
     */
    public long lastSyncTime;
    /**
     * Seconds between parameter syncs, used by isSyncDue.
     */
    public int syncTime;
    /** the type of unit */
    public int unitType;
    public int unitFlags;
    /** the number of groups this unit type handles */
    public int groupCount;
    /** the count of changes to this unit's state during a poll or scan */
    public int changeCount;
    /** flag to indicate the APPLICATIONS register changed value */
    public boolean applicationsChanged;
    public boolean pendingSync;
    public boolean slotsChanged;
    /** set when the unit has stopped responding */
    public boolean deleted;
    /** after replacing a unit, this flag indicates that a replacement unit was created */
    public boolean newUnitCreated;
    /** cache of the blocks read from this unit */
    public PropertyList responseCache;
    /** catalog number of this unit */
    public String catalogNumber;
    public String projectName;
    /** last recorded error flags */
    public int errorFlags;
    /** parameter register to read the Patch Version from */
    public int patchRegister;
    public boolean patchEnabled;
    /** the last patch version read from this unit */
    public int patchVersion;
    /** set when the applications have been assigned through setApplications */
    public boolean customApplications;
    public int maxSlots;
    public IntegerParameter applicationProperty;
    public IntegerParameter application2Property;
    public StringParameter typeProperty;
    public StringParameter versionProperty;
    public StringParameter partNameProperty;
    public StringParameter projectNameProperty;
    public StringParameter unitBlockProperty;
    public StringParameter catalogNumberProperty;
    public IntegerParameter syncTimeProperty;
    public IntegerParameter errorFlagsProperty;
    public IntegerParameter addressProperty2;
    public BooleanParameter learnEnableProperty;
    public ExposedMethod syncAction;
    public ExposedMethod parameterSyncAction;
    public ExposedMethod quickSyncAction;
    public ExposedMethod resetErrorFlagsAction;
    public IntegerParameter patchVersionProperty;
    public StringParameter slotGroupsProperty;

    public int getMaxSlots()
    {
        return maxSlots;
    }

    /**
     * create new unit object
     * 
     * @param address C-Bus address of unit
     * @param btype type of unit as parameter value read from unit
     * @param version version of unit
     */
    public CBusUnit(CBusNetwork network, int address, String btype, String version, int unitType, int unitFlags,
            int groupCount)
    {
        // Both constructors build the same parameters and methods. This one also keeps the type
        // and version read from the unit, sets state 1 and logs the unit as new.
        super(address, network);
        int slotCount = SLOT_COUNT;
        // These are the primary and secondary application registers. Other code reads [0] and [1],
        // so the array must keep at least two entries.
        applications = new int[2];
        // initialise unconfigured application registers
        applications[0] = 255;
        applications[1] = 255;
        groups = new int[slotCount];
        slots = new RampLevel[slotCount];
        for (int i = 0; i < slotCount; i++)
        {
            slots[i] = new RampLevel();
        }
        serialNumber = null;
        this.type = "?";
        this.version = null;
        syncTime = 300;
        changeCount = 0;
        applicationsChanged = false;
        slotsChanged = false;
        deleted = false;
        newUnitCreated = false;
        catalogNumber = "";
        projectName = "";
        errorFlags = 0x00;
        /* default patch register */
        patchRegister = 242;
        patchEnabled = true;
        /* the default patch value is unknown */
        patchVersion = 255;
        customApplications = false;
        maxSlots = 8;
        // Each start() copies the current field into the property value when it runs. Where stop()
        // exists, it writes the value back to a field or to the unit, so the properties hold no
        // separate state.
        applicationProperty = new IntegerParameter("Application", "The primary C-Bus Application for this device", 2, 8,
                new ParameterMethod()
                {
                    @Override
                    public void start()
                    {
                        applicationProperty.value = applications[0];
                    }
                }, 0, 0, 254);
        parameters.addParameter(applicationProperty);
        application2Property = new IntegerParameter("Application2", "The secondary C-Bus Application for this device", 2, 8,
                new ParameterMethod()
                {
                    @Override
                    public void start()
                    {
                        application2Property.value = applications[1];
                    }
                }, 0, 0, 254);
        parameters.addParameter(application2Property);
        typeProperty = new StringParameter("Type", "The device type string for this unit", 2, 8, new ParameterMethod()
        {
            @Override
            public void start()
            {
                typeProperty.value = type;
            }
        }, "");
        parameters.addParameter(typeProperty);
        versionProperty = new StringParameter("Version", "The version of this C-Bus unit", 2, 8, new ParameterMethod()
        {
            @Override
            public void start()
            {
                versionProperty.value = CBusUnit.this.version;
            }
        }, "");
        parameters.addParameter(versionProperty);
        partNameProperty = new StringParameter("PartName", "The user-defined part name of this C-Bus unit.", 2, 8,
                new ParameterMethod()
                {
                    @Override
                    public void start()
                    {
                        partNameProperty.value = shortName;
                    }
                }, "");
        parameters.addParameter(partNameProperty);
        projectNameProperty = new StringParameter("ProjectName", "The user-defined project name of this C-Bus unit.",
                2, 8, new ParameterMethod()
                {
                    @Override
                    public void start()
                    {
                        projectNameProperty.value = projectName;
                    }
                }, "");
        parameters.addParameter(projectNameProperty);
        unitBlockProperty = new StringParameter("UnitBlock", "Unit blocks for this unit.", 2, 8, new ParameterMethod()
        {
            @Override
            public void start()
            {
                if (responseCache != null)
                {
                    unitBlockProperty.value = responseCache.toString();
                }
            }
        }, "");
        parameters.addParameter(unitBlockProperty);
        // The catalog number is only copied out once responseCache exists, which needs a read
        // through readParameters, readDeviceInfo or setCache. Until then the property keeps its
        // previous value.
        catalogNumberProperty = new StringParameter("CatalogNumber", "The catalog number of this unit.", 2, 5,
                new ParameterMethod()
                {
                    @Override
                    public void start()
                    {
                        if (responseCache != null)
                        {
                            catalogNumberProperty.value = catalogNumber;
                        }
                    }

                    @Override
                    public void stop()
                    {
                        catalogNumber = catalogNumberProperty.value;
                    }
                }, "");
        parameters.addParameter(catalogNumberProperty);
        // This is in seconds, as used by isSyncDue. A value of 0 makes every refreshSync call run
        // a parameter sync.
        syncTimeProperty = new IntegerParameter("PSyncTime", "The time between parameter syncs for this unit", 2, 3,
                new ParameterMethod()
                {
                    @Override
                    public void start()
                    {
                        syncTimeProperty.value = syncTime;
                    }

                    @Override
                    public void stop()
                    {
                        syncTime = syncTimeProperty.value;
                    }
                }, 0, 0, Integer.MAX_VALUE);
        parameters.addParameter(syncTimeProperty);
        errorFlagsProperty = new IntegerParameter("ErrorFlags", "Unit error flags", 2, 3, new ParameterMethod()
        {
            @Override
            public void start()
            {
                errorFlagsProperty.value = errorFlags;
            }
        }, 0, 0, Integer.MAX_VALUE);
        parameters.addParameter(errorFlagsProperty);
        // The range is 0 to 255. Writing goes through setAddress2, so the network must accept the
        // move.
        addressProperty2 = new IntegerParameter("Address", "The address of this unit", 2, 5, new ParameterMethod()
        {
            @Override
            public void start()
            {
                addressProperty2.value = CBusUnit.this.address;
            }

            @Override
            public void stop() throws ParameterException
            {
                setAddress2(addressProperty2.value);
            }
        }, 255, 0, 255);
        parameters.addParameter(addressProperty2);
        learnEnableProperty = new BooleanParameter("LearnEnable",
                "The state of the learn enable flag in the unit.", 2, 5, new ParameterMethod()
                {
                    @Override
                    public void start() throws ParameterException
                    {
                        // The register is requested directly and then read through readParameters.
                        // A failure in either step is raised as ParameterOperationFailedException,
                        // and no value is guessed.
                        AddressedPacket cmd = new AddressedPacket();
                        cmd.network = CBusUnit.this.network;
                        int address = CBusUnit.this.address;
                        /* learn enable is bit 3 of register 0x3E */
                        cmd.configure(address, 0x3E, 1);
                        try
                        {
                            cmd.send();
                        } catch (CBusCommandException e)
                        {
                            throw new ParameterOperationFailedException("Can not get parameter from unit");
                        }
                        int[] parms = readParameters(0x3E, 1);
                        if (parms == null)
                        {
                            throw new ParameterOperationFailedException("Can not get parameter from unit");
                        }
                        int progFlags = parms[0];
                        /* bit 3 active when learn disabled */
                        learnEnableProperty.value = ((progFlags & 8) == 0);
                    }

                    @Override
                    public void stop() throws ParameterException
                    {
                        CBusCommand cmd = new CBusCommand();
                        cmd.network = CBusUnit.this.network;
                        /* learn enable is bit 3 of register 0x3E */
                        if (cmd.setBits(CBusUnit.this.address, 0x3E, 0x08, !learnEnableProperty.value) == false)
                        {
                            throw new ParameterOperationFailedException("Parameter set failed");
                        }
                    }
                }, false);
        parameters.addParameter(learnEnableProperty);
        syncAction = new ExposedMethod("Sync", "Synchronise this unit immediately", 4, new ParameterMethod()
        {
            @Override
            public ValueHolder invoke(StringTokenizer context, UnravelCheckListener console)
            {
                boolean result = syncUnit();
                return new ValueHolder(result);
            }
        });
        methods.register(syncAction);
        parameterSyncAction = new ExposedMethod("PSync", "Synchronise this unit's parameters immediately", 4,
                new ParameterMethod()
                {
                    @Override
                    public ValueHolder invoke(StringTokenizer context, UnravelCheckListener console)
                    {
                        boolean result = syncParameters();
                        return new ValueHolder(result);
                    }
                });
        methods.register(parameterSyncAction);
        quickSyncAction = new ExposedMethod("QSync", "Quick sync of selected unit parameters immediately", 4,
                new ParameterMethod()
                {
                    @Override
                    public ValueHolder invoke(StringTokenizer context, UnravelCheckListener console)
                    {
                        boolean result = quickSync();
                        return new ValueHolder(result);
                    }
                });
        methods.register(quickSyncAction);
        resetErrorFlagsAction = new ExposedMethod("ResetErrorFlags", "Reset this unit's error flags immediately", 4,
                new ParameterMethod()
                {
                    @Override
                    public ValueHolder invoke(StringTokenizer context, UnravelCheckListener console)
                    {
                        boolean result = isUnitReady(CBusUnit.this);
                        if (result)
                        {
                            errorFlags = 0x00;
                        }
                        return new ValueHolder(result);
                    }
                });
        methods.register(resetErrorFlagsAction);
        patchVersionProperty = new IntegerParameter("PatchVersion", "The version of patch in this unit", 2, 8,
                new ParameterMethod()
                {
                    @Override
                    public void start()
                    {
                        // This reports -1 while patch reading is disabled, keeping it apart from
                        // 255, the default before any read.
                        patchVersionProperty.value = (patchEnabled ? patchVersion : -1);
                    }
                }, 255, 0, 255);
        parameters.addParameter(patchVersionProperty);
        slotGroupsProperty = new StringParameter("SlotGroups", "List of groups used by this unit", 2, 8,
                new ParameterMethod()
                {
                    @Override
                    public void start()
                    {
                        slotGroupsProperty.value = formatGroups();
                    }
                }, "");
        parameters.addParameter(slotGroupsProperty);
        this.unitType = unitType;
        this.unitFlags = unitFlags;
        this.groupCount = groupCount;
        this.version = version;
        this.type = btype;
        // Every group register starts at 0xFF and every slot at level 0 before the unit is
        // registered with the network.
        for (int i = 0; i < slotCount; i++)
        {
            groups[i] = 0xFF;
            slots[i].rampTo(0, 0);
        }
        // With a null network the unit is not registered, its state is not set and nothing is
        // logged.
        if (network != null)
        {
            // attach unit to network
            settings.register(address, network, true);
            setState(1);
            /* log information about new unit on network */
            EventLogger.logNewUnit(address, settings, network.settings, btype, version);
        }
    }

    public static String identity(String s)
    {
        return s;
    }

    /**
     * create new unit object of unknown type
     * 
     * @param address C-Bus address of unit
     */
    public CBusUnit(int address, CBusNetwork network)
    {
        // This is for a unit of unknown type. The type stays "?" and the version null until they
        // are read or set.
        super(address, network);
        int slotCount = SLOT_COUNT;
        applications = new int[2];
        // initialise unconfigured application registers
        applications[0] = 255;
        applications[1] = 255;
        groups = new int[slotCount];
        slots = new RampLevel[slotCount];
        for (int i = 0; i < slotCount; i++)
        {
            slots[i] = new RampLevel();
        }
        serialNumber = null;
        this.type = "?";
        this.version = null;
        syncTime = 300;
        changeCount = 0;
        applicationsChanged = false;
        slotsChanged = false;
        deleted = false;
        newUnitCreated = false;
        catalogNumber = "";
        projectName = "";
        errorFlags = 0x00;
        /* default patch register */
        patchRegister = 242;
        patchEnabled = true;
        /* the default patch value is unknown */
        patchVersion = 255;
        customApplications = false;
        maxSlots = 8;
        applicationProperty = new IntegerParameter("Application", "The primary C-Bus Application for this device", 2, 8,
                new ParameterMethod()
                {
                    @Override
                    public void start()
                    {
                        applicationProperty.value = applications[0];
                    }
                }, 0, 0, 254);
        parameters.addParameter(applicationProperty);
        application2Property = new IntegerParameter("Application2", "The secondary C-Bus Application for this device", 2, 8,
                new ParameterMethod()
                {
                    @Override
                    public void start()
                    {
                        application2Property.value = applications[1];
                    }
                }, 0, 0, 254);
        parameters.addParameter(application2Property);
        typeProperty = new StringParameter("Type", "The device type string for this unit", 2, 8, new ParameterMethod()
        {
            @Override
            public void start()
            {
                typeProperty.value = type;
            }
        }, "");
        parameters.addParameter(typeProperty);
        versionProperty = new StringParameter("Version", "The version of this C-Bus unit", 2, 8, new ParameterMethod()
        {
            @Override
            public void start()
            {
                versionProperty.value = CBusUnit.this.version;
            }
        }, "");
        parameters.addParameter(versionProperty);
        partNameProperty = new StringParameter("PartName", "The user-defined part name of this C-Bus unit.", 2, 8,
                new ParameterMethod()
                {
                    @Override
                    public void start()
                    {
                        partNameProperty.value = shortName;
                    }
                }, "");
        parameters.addParameter(partNameProperty);
        projectNameProperty = new StringParameter("ProjectName", "The user-defined project name of this C-Bus unit.",
                2, 8, new ParameterMethod()
                {
                    @Override
                    public void start()
                    {
                        projectNameProperty.value = projectName;
                    }
                }, "");
        parameters.addParameter(projectNameProperty);
        unitBlockProperty = new StringParameter("UnitBlock", "Unit blocks for this unit.", 2, 8, new ParameterMethod()
        {
            @Override
            public void start()
            {
                if (responseCache != null)
                {
                    unitBlockProperty.value = responseCache.toString();
                }
            }
        }, "");
        parameters.addParameter(unitBlockProperty);
        catalogNumberProperty = new StringParameter("CatalogNumber", "The catalog number of this unit.", 2, 5,
                new ParameterMethod()
                {
                    @Override
                    public void start()
                    {
                        if (responseCache != null)
                        {
                            catalogNumberProperty.value = catalogNumber;
                        }
                    }

                    @Override
                    public void stop()
                    {
                        catalogNumber = catalogNumberProperty.value;
                    }
                }, "");
        parameters.addParameter(catalogNumberProperty);
        syncTimeProperty = new IntegerParameter("PSyncTime", "The time between parameter syncs for this unit", 2, 3,
                new ParameterMethod()
                {
                    @Override
                    public void start()
                    {
                        syncTimeProperty.value = syncTime;
                    }

                    @Override
                    public void stop()
                    {
                        syncTime = syncTimeProperty.value;
                    }
                }, 0, 0, Integer.MAX_VALUE);
        parameters.addParameter(syncTimeProperty);
        errorFlagsProperty = new IntegerParameter("ErrorFlags", "Unit error flags", 2, 3, new ParameterMethod()
        {
            @Override
            public void start()
            {
                errorFlagsProperty.value = errorFlags;
            }
        }, 0, 0, Integer.MAX_VALUE);
        parameters.addParameter(errorFlagsProperty);
        addressProperty2 = new IntegerParameter("Address", "The address of this unit", 2, 5, new ParameterMethod()
        {
            @Override
            public void start()
            {
                addressProperty2.value = CBusUnit.this.address;
            }

            @Override
            public void stop() throws ParameterException
            {
                setAddress2(addressProperty2.value);
            }
        }, 255, 0, 255);
        parameters.addParameter(addressProperty2);
        learnEnableProperty = new BooleanParameter("LearnEnable",
                "The state of the learn enable flag in the unit.", 2, 5, new ParameterMethod()
                {
                    @Override
                    public void start() throws ParameterException
                    {
                        AddressedPacket cmd = new AddressedPacket();
                        cmd.network = CBusUnit.this.network;
                        int address = CBusUnit.this.address;
                        /* learn enable is bit 3 of register 0x3E */
                        cmd.configure(address, 0x3E, 1);
                        try
                        {
                            cmd.send();
                        } catch (CBusCommandException e)
                        {
                            throw new ParameterOperationFailedException("Can not get parameter from unit");
                        }
                        int[] parms = readParameters(0x3E, 1);
                        if (parms == null)
                        {
                            throw new ParameterOperationFailedException("Can not get parameter from unit");
                        }
                        int progFlags = parms[0];
                        /* bit 3 active when learn disabled */
                        learnEnableProperty.value = ((progFlags & 8) == 0);
                    }

                    @Override
                    public void stop() throws ParameterException
                    {
                        CBusCommand cmd = new CBusCommand();
                        cmd.network = CBusUnit.this.network;
                        /* learn enable is bit 3 of register 0x3E */
                        if (cmd.setBits(CBusUnit.this.address, 0x3E, 0x08, !learnEnableProperty.value) == false)
                        {
                            throw new ParameterOperationFailedException("Parameter set failed");
                        }
                    }
                }, false);
        parameters.addParameter(learnEnableProperty);
        syncAction = new ExposedMethod("Sync", "Synchronise this unit immediately", 4, new ParameterMethod()
        {
            @Override
            public ValueHolder invoke(StringTokenizer context, UnravelCheckListener console)
            {
                boolean result = syncUnit();
                return new ValueHolder(result);
            }
        });
        methods.register(syncAction);
        parameterSyncAction = new ExposedMethod("PSync", "Synchronise this unit's parameters immediately", 4,
                new ParameterMethod()
                {
                    @Override
                    public ValueHolder invoke(StringTokenizer context, UnravelCheckListener console)
                    {
                        boolean result = syncParameters();
                        return new ValueHolder(result);
                    }
                });
        methods.register(parameterSyncAction);
        quickSyncAction = new ExposedMethod("QSync", "Quick sync of selected unit parameters immediately", 4,
                new ParameterMethod()
                {
                    @Override
                    public ValueHolder invoke(StringTokenizer context, UnravelCheckListener console)
                    {
                        boolean result = quickSync();
                        return new ValueHolder(result);
                    }
                });
        methods.register(quickSyncAction);
        resetErrorFlagsAction = new ExposedMethod("ResetErrorFlags", "Reset this unit's error flags immediately", 4,
                new ParameterMethod()
                {
                    @Override
                    public ValueHolder invoke(StringTokenizer context, UnravelCheckListener console)
                    {
                        boolean result = isUnitReady(CBusUnit.this);
                        if (result)
                        {
                            errorFlags = 0x00;
                        }
                        return new ValueHolder(result);
                    }
                });
        methods.register(resetErrorFlagsAction);
        patchVersionProperty = new IntegerParameter("PatchVersion", "The version of patch in this unit", 2, 8,
                new ParameterMethod()
                {
                    @Override
                    public void start()
                    {
                        patchVersionProperty.value = (patchEnabled ? patchVersion : -1);
                    }
                }, 255, 0, 255);
        parameters.addParameter(patchVersionProperty);
        slotGroupsProperty = new StringParameter("SlotGroups", "List of groups used by this unit", 2, 8,
                new ParameterMethod()
                {
                    @Override
                    public void start()
                    {
                        slotGroupsProperty.value = formatGroups();
                    }
                }, "");
        parameters.addParameter(slotGroupsProperty);
        for (int i = 0; i < slotCount; i++)
        {
            groups[i] = 0xFF;
            slots[i].rampTo(0, 0);
        }
        // Unlike the type-aware constructor, this one does not set a state. The unit keeps its
        // initial state until a sync sets one.
        if (network != null)
        {
            // attach unit to network
            settings.register(address, network, true);
            EventLogger.logUnit(settings);
        }
    }

    /**
     * A null type is ignored, and the previous string is kept.
     */
    private void setType(String type)
    {
        /* set the type string from the C-Bus unit */
        if (type != null)
        {
            this.type = type;
        }
    }

    public final String getType()
    {
        return type;
    }

    /**
     * perform a complete sync using polling
     * 
     * @return true if the sync was successful, otherwise whether a replacement unit was created
     */
    public boolean syncUnit()
    {
        int flags = 0;
        // clear counters ready for poll
        resetChangeState();
        // On an identity failure the configuration is not read and the state is not changed here.
        // The return value is true only when a replacement unit was created.
        if (checkIdentity() == false)
        {
            // if we did not verify the unit's identity or the response is clearly invalid
            // we must assume it is some other unit
            return newUnitCreated;
        }
        boolean result = true;
        result &= verifyConfig();
        // commit configuration to network objects if there have been any changes
        commitChanges();
        if (result)
        {
            setState(3);
        } else
        {
            setState(4);
        }
        return result;
    }

    /**
     * read the applications, names, area and patch version of the unit; sub-classes may extend this
     */
    public boolean verifyConfig()
    {
        // The non-short-circuit & makes every read run even after one fails. readApplications must
        // stay ahead of readArea, because setArea uses the applicationsChanged flag it sets.
        boolean result = true;
        result &= readApplications();
        result &= readPartName();
        result &= readProjectName();
        result &= readArea();
        result &= readPatchVersion();
        return result;
    }

    /**
     * define action for unresponsive unit. notify event handler and possibly delete unit from network.
     */
    public final boolean handleUnresponsive()
    {
        // Auto-delete defaults to "yes" and is compared without regard to case. Any other value
        // keeps the unit but marks it offline with state 4. Both paths set deleted and return
        // false, so callers treat the read as failed.
        String delete = network.getProjectSetting("unit-auto-delete", "yes");
        if (delete.equalsIgnoreCase("yes"))
        {
            logUnitDeleted();
            deleted = true;
            onChanged();
            if (network != null)
            {
                newUnitCreated = false;
                network.clearUnit(address);
            }
            return false;
        }
        // leave unit intact but flag it is offline
        deleted = true;
        newUnitCreated = false;
        logUnavailable();
        setState(4);
        return false;
    }

    public final void logUnitDeleted()
    {
        Log.logEvent(2, 0x346, settings, "Unit not responding, will be deleted");
    }

    public final void logUnavailable()
    {
        Log.logEvent(2, 0x335, settings, "Unit unavailable: not responding");
    }

    public final boolean checkIdentity()
    {
        // now check identity if device supports this value
        newUnitCreated = false;
        CBusParameterCommand c1 = new CBusParameterCommand();
        String unitType = c1.sendStringRequest(network, address, 1);
        // Only the first read is checked against the limit. The unresponsive path always returns
        // false, so the identity check fails.
        if (c1.hashLimitReached())
        {
            return handleUnresponsive();
        }
        CBusParameterCommand c2 = new CBusParameterCommand();
        String unitVersion = c2.sendStringRequest(network, address, 2);
        // A null from either read means the command failed, not that the unit is different. False
        // is returned without creating a replacement.
        if (unitType != null && unitVersion != null)
        {
            // verify identity
            if (type.equals(unitType) && version.equals(unitVersion))
            {
                return true;
            }
            // changes! which means it is someone else's unit!
            this.onChanged();
            if (network != null)
            {
                Log.logEvent(5, 0x345, settings, "unit replaced - new unit will be created");
                // The flag takes whatever the network reports for the recreation, so false is
                // possible even after a mismatch.
                newUnitCreated = network.recreateUnit(address, unitType, unitVersion);
            }
            return false;
        } else
        {
            // underlying command failed
            return false;
        }
    }

    public final boolean matchesIdentity(String type, String versionString)
    {
        CBusParameterCommand c1 = new CBusParameterCommand();
        String unitType = c1.sendStringRequest(network, address, 1);
        CBusParameterCommand c2 = new CBusParameterCommand();
        String unitVersion = c2.sendStringRequest(network, address, 2);
        // a missing value on either side never matches
        if (type == null || versionString == null || unitType == null || unitVersion == null)
        {
            return false;
        }
        // verify identity
        if (!(type.equals(unitType) && versionString.equals(unitVersion)))
        {
            return false;
        }
        return true;
    }

    public void onChanged()
    {
        // default behaviour is to do nothing
    }

    /**
     * read part name
     * 
     * @return true if param value read, otherwise false
     */
    public boolean readPartName()
    {
        // The part name is six bytes from 0x2A, packed as eight 6-bit characters. See decodeName.
        int[] value = readParameters(0x2A, 6);
        if (value == null)
        {
            return false;
        }
        /* decode part name */
        String pname = decodeName(value);
        // The full eight-character string is compared. A change is recorded only when it differs,
        // so repeated syncs of an unchanged name add nothing to changeCount.
        if (pname.equals(this.shortName) == false)
        {
            recordChange();
            shortName = pname;
        }
        return true;
    }

    /**
     * read project name
     * 
     * @return true if param value read, otherwise false
     */
    public final boolean readProjectName()
    {
        // This uses the same six-byte layout at 0x23, the register that saveProjectName writes.
        int[] value = readParameters(0x23, 6);
        if (value == null)
        {
            return false;
        }
        /* decode project name */
        String pname = decodeName(value);
        if (pname.equals(this.projectName) == false)
        {
            recordChange();
            projectName = pname;
        }
        return true;
    }

    /*
     * decode a project or part name from a six byte payload
     */
    public static String decodeName(int[] value)
    {
        /* load into a byte array */
        byte[] bytes = new byte[6];
        // Value must have at least six entries. Only the first six are used, and each is cut to
        // its low byte before packing.
        for (int i = 0; i < 6; i++)
        {
            /* convert to 0 - 255 int/byte */
            bytes[i] = (byte) (value[i] & 0xFF);
        }
        // BigInteger reads the bytes as a signed number. Its and() and shiftRight() work as two's
        // complement, so a set top bit does not change the low 48 bits taken below.
        BigInteger either = new BigInteger(bytes);
        char[] decoded = new char[8];
        // mask off six lowest bits
        BigInteger filter = new BigInteger("3F", 16);
        // Six bytes hold 48 bits, which is eight 6-bit characters. The lowest six bits fill
        // decoded[7] and bits 42 to 47 fill decoded[0], so the first byte carries the start of the
        // name.
        for (int i = 0; i < 8; i++)
        {
            // mask off the six LSB
            BigInteger masked = either.and(filter);
            // shift down by six bits
            either = either.shiftRight(6);
            int currentChar = masked.intValue() & 0x3F;
            // 30 decodes to a space, all other values are offset by 33
            if (currentChar == 30)
            {
                // The result is always exactly eight characters with no trimming. For example 0
                // gives '!', 30 gives a space, 31 gives '@', 32 gives 'A' and 63 gives '`'. A '?'
                // (30 + 33) can never appear.
                currentChar = 32;
            } else
            {
                currentChar += 33;
            }
            decoded[7 - i] = (char) currentChar;
        }
        return new String(decoded);
    }

    /**
     * save project name to unit
     * 
     * @param input - six-bit packed ascii string to assign to project name
     */
    public final void saveProjectName(byte[] input) throws CBusNetworkException
    {
        // Input must hold at least six bytes. The mask turns negative bytes into 128 to 255.
        int[] output = new int[6];
        for (int i = 0; i < 6; i++)
        {
            output[i] = input[i] & 0xFF;
        }
        CBusCommand cmd = new CBusCommand();
        cmd.network = network;
        cmd.setupMulti(address, 0x23, 0x46, output, 6); // project name save
        try
        {
            cmd.send();
        } catch (CBusCommandException e)
        {
            throw new CBusNetworkException("project name save failed - store to unit failed");
        }
        // The three failures are told apart by their messages. projectName changes only after a
        // positive reply and is decoded from the bytes actually sent.
        if (cmd.complete == false)
        {
            throw new CBusNetworkException("project name save failed - no response from unit");
        } else if (cmd.reportFlag == true)
        {
            throw new CBusNetworkException("project name save failed - Negative Acknowledge response from unit");
        } else
        {
            // commit to memory
            projectName = decodeName(output);
        }
    }

    /**
     * issue read request to application register
     * 
     * @return true if param value read, otherwise false
     */
    public final boolean readApplications()
    {
        // Both application registers are read in one request.
        int[] applications = readParameters(0x21, 2);
        if (applications == null)
        {
            return false;
        }
        /* save the applications to the unit */
        for (int i = 0; i < 2; i++)
        {
            // Only an entry that differs creates an application and counts as a change. The first
            // read after construction compares against the 255 defaults.
            if (this.applications[i] != applications[i])
            {
                network.createApplication(applications[i]);
                recordChange();
                applicationsChanged = true;
                this.applications[i] = applications[i];
            }
        }
        // This is logged on every successful read, whether or not anything changed.
        Log.logEvent(8, 0x2E0, settings, "applications:" + Integer.toString(this.applications[0])
                + "," + Integer.toString(this.applications[1]));
        return true;
    }

    /**
     * read current configured on-unit area
     * 
     * @return true if param value read, otherwise false
     */
    public final boolean readArea()
    {
        int[] areas = readParameters(0x43, 1);
        if (areas == null)
        {
            return false;
        }
        /* save the areas to the unit */
        setArea(areas[0]);
        // The area is logged only when it resolves to a known group. The read still returns true
        // when it does not.
        if (currentArea != null)
        {
            Log.logEvent(8, 0x2E1, settings, "area:" + Integer.toString(area));
        }
        return true;
    }

    /*
     * set an area for this unit - this also requires the unit to be added to the area if it is known
     * 
     * @param area a group address for this unit
     */
    public final void setArea(int area)
    {
        // A change of applications forces a new lookup even when the area number is the same,
        // because the area group is found through applications[0]. The old group is told before
        // currentArea is replaced. If the lookup fails, currentArea becomes null and the unit
        // belongs to no area.
        if (area != this.area || applicationsChanged)
        {
            if (currentArea != null)
            {
                // remove the unit from the old area
                currentArea.onUnitRemoved(this);
            }
            recordChange();
            this.area = area;
            currentArea = network.getGroup(applications[0], this.area, -1);
            if (currentArea != null)
            {
                currentArea.onUnitAdded(this);
            }
        }
    }

    public void handleCommand(int code1, int code2, int code3, CommandContext2 context2)
    {
        // default behavior for a unit is to do nothing
        // overwrite in specific sub-class as required
    }

    /**
     * handler for reset event
     */
    @Override
    public void onReset()
    {
        /* log reset event */
        Log.logEvent(3, 0x2BD, settings, "state=" + getStateName());
    }

    public String describe()
    {
        String desc = "";
        return desc;
    }

    public final RampLevel getSlot(int slotNum)
    {
        // Valid slots are 0 to 15. Any other number returns null.
        if (slotNum >= 0 && slotNum < 16)
        {
            return slots[slotNum];
        } else
        {
            return null;
        }
    }

    public final int[] getApplications()
    {
        return applications;
    }

    /*
     * function to get the unit's serial number from device info block 0
     */
    public final String readSerialNumber()
    {
        // On failure the previous serialNumber is kept and null is returned.
        int[] manuBlock = readDeviceInfo(0);
        if (manuBlock == null)
        // information not retrieved
        {
            return null;
        }
        serialNumber = PendingCommand.decodeAsciiChars(manuBlock, 0, 8);
        return serialNumber;
    }

    /**
     * method to get the type of unit
     */
    public final String readType()
    {
        /* get module type */
        int[] typeBlock = readDeviceInfo(1);
        if (typeBlock == null)
        // typeBlock not received
        {
            // A failed type read resets the type to "?". A failed readVersion instead keeps the
            // old version.
            this.type = "?";
        } else
        {
            this.type = PendingCommand.decodeAsciiChars(typeBlock, 0, 8);
        }
        return type;
    }

    /**
     * read error register
     * 
     * @return true if value read otherwise false
     */
    public final boolean readErrorFlags()
    {
        int[] value;
        /* create register read command */
        CommandPacket cmd = new CommandPacket();
        cmd.network = network;
        /* address of error flags */
        cmd.configure(address, 0x00, 1);
        try
        {
            cmd.send();
        } catch (CBusCommandException e)
        {
            return false;
        }
        if (cmd.complete == false)
        {
            /* we did not get a response within the required time */
            return false;
        }
        value = cmd.waitMillis(0);
        if (value != null)
        /* response received */
        {
            /* save the value to the unit */
            errorFlags = value[0];
            return true;
        } else
        /* no response */
        {
            return false;
        }
    }

    public final String readVersion()
    {
        int[] versionBlock = readDeviceInfo(2);
        if (versionBlock != null)
        {
            version = PendingCommand.decodeAsciiChars(versionBlock, 0, 8);
        }
        return version;
    }

    /**
     * get sub-class specific status text for display in command interface and network page
     */
    public String getStatusText()
    {
        // default is to display nothing
        return "[not available]";
    }

    /**
     * perform the parameter sync of this unit
     */
    public final boolean syncParameters()
    {
        // The non-short-circuit & runs the sub-class hook even when reading the status fails.
        // finishSync is always called, and its result does not affect the return value.
        boolean paramSyncCompleted = readStatus();
        paramSyncCompleted &= supportsParameterSync();
        finishSync();
        return paramSyncCompleted;
    }

    /**
     * read the parameters common to all units, by default the error flags
     */
    public boolean readStatus()
    {
        boolean result = readErrorFlags();
        return result;
    }

    /* hook for sub-classes, part of the parameter sync */
    public boolean supportsParameterSync()
    {
        // default behaviour is to return true
        return true;
    }

    /**
     * provides a hook that can be implemented in subclasses, called at the end of a parameter sync
     */
    public boolean finishSync()
    {
        return true;
    }

    /**
     * hook for sub-classes that re-read the levels the unit reports; a unit without levels is ready
     */
    public boolean isReady()
    {
        return true;
    }

    /**
     * the size of the unit's memory in 256-byte pages; sub-classes with other sizes override it
     */
    public int getPageCount()
    {
        return 8;
    }

    /**
     * Quickly resync certain parameters of a unit
     */
    public boolean quickSync()
    {
        // Applications set through setApplications are not read back here, so the unit's registers
        // do not overwrite them. A full syncUnit still reads them through verifyConfig.
        if (customApplications)
        {
            // no application information to sync
            return readPartName();
        }
        /* sync up unit applications */
        if (readApplications() == false)
        {
            // problem encountered
            return false;
        }
        if (readPartName() == false)
        {
            return false;
        }
        return true;
    }

    /**
     * records the time when sync complete
     */
    public final void markSyncTime()
    {
        lastSyncTime = System.currentTimeMillis();
    }

    /**
     * @return true if the sync time has elapsed since the last sync
     */
    public final boolean isSyncDue()
    {
        // syncTime is in seconds and lastSyncTime in milliseconds. With the default 300, a sync is
        // due once 300000 ms have passed. lastSyncTime starts at 0, so the first check is always
        // due.
        return (System.currentTimeMillis() - lastSyncTime >= syncTime * 1000);
    }

    /**
     * run a parameter sync if one is due
     * 
     * @return false if a sync was attempted and failed, otherwise true
     */
    public final boolean refreshSync()
    {
        if (isSyncDue())
        {
            // The time is marked before syncing, so a failed sync is not retried until a full
            // interval later.
            markSyncTime();
            if (syncParameters() == false)
            {
                // A failed parameter sync sets the same state 4 as a failed full sync.
                setState(4);
                return false;
            }
            return true;
        }
        return true;
    }

    public final boolean setSyncTime(String syncTimeString)
    {
        try
        {
            // Any parse failure leaves syncTime unchanged and returns false. Negative values are
            // accepted.
            syncTime = Integer.parseInt(syncTimeString);
        } catch (Exception e)
        {
            return false;
        }
        return true;
    }

    public final long getSyncTime()
    {
        return syncTime;
    }

    public int getChannel()
    {
        // default is to return -1 and units with channels should override this
        return -1;
    }

    public final String getCatalogNumber()
    {
        return catalogNumber;
    }

    public final void setCatalogNumber(String catalogNumber)
    {
        this.catalogNumber = catalogNumber;
    }

    public final void setAddress2(int newAddress) throws ParameterException
    {
        // Setting the same address does nothing and logs nothing.
        if (address == newAddress)
        {
            // nothing to change - return
            return;
        }
        // The address field changes only after the network accepts the move. The unit is logged
        // before and after it is registered under the new address.
        if (network.moveUnit(address, newAddress, false))
        {
            // save the new address to this unit
            address = newAddress;
            EventLogger.logUnit(settings);
            /* re register the unit with the network under the new address */
            settings.register(address, network, true);
            EventLogger.logUnit(settings);
        } else
        {
            // couldn't move unit to new address
            throw new ParameterOperationFailedException("Address change failed");
        }
    }

    /**
     * change the address of the unit without moving it on the network - this method should be used with care, since
     * it does not check for valid address ranges
     */
    public final void setAddressSilently(int newAddress)
    {
        // The network is not asked to move the unit; only this object and its registration change.
        EventLogger.logUnit(settings);
        // assign new address for this unit
        address = newAddress;
        settings.register(address, network, true);
        EventLogger.logUnit(settings);
    }

    public final String getVersion()
    {
        return version;
    }

    /**
     * start counting changes
     */
    public final void resetChangeState()
    {
        changeCount = 0;
        applicationsChanged = false;
        slotsChanged = false;
    }

    public final void recordChange()
    {
        changeCount++;
    }

    /**
     * inform network objects of any change to this unit's configuration based on resetChangeState and recordChange
     * 
     * @return true if the unit was changed.
     */
    public final boolean commitChanges()
    {
        // The counters are always reset here. The change is logged only when the unit is already
        // in state 3 or 4.
        if (changeCount > 0)
        {
            // log unit's new state
            if (isState(3) || isState(4))
            {
                EventLogger.logUnit(settings);
                Log.logEvent(5, 0x344, settings, "unit configuration changed (" + Integer.toString(changeCount) + " changes)");
            }
            resetChangeState();
            return true;
        } else
        {
            resetChangeState();
            return false;
        }
    }

    /**
     * method to read a block of current unit parameters and outputs to array
     * 
     * @param startBlock the first parameter to load
     * @param numParams the number of words to cache
     * @return an array of integers (can be used directly)
     */
    public int[] readParameters(int startBlock, int numParams)
    {
        // The cache is created on first use and kept between syncs.
        if (responseCache == null)
        {
            responseCache = new PropertyList();
        }
        // During a full sync a cache hit returns the stored array itself and sends nothing. The
        // key is kind 1 plus the start register, and numParams is not compared. Two reads of the
        // same start with different lengths therefore both get the first length's data.
        if (network.syncRequested)
        // a full physical sync is in progress
        {
            // see if we already have this data from a sibling request
            MemoryRequest prog = responseCache.find(1, startBlock);
            if (prog != null)
            // we have a cache hit - return data
            {
                return prog.data;
            }
            // do real read and put in cache if we got something
            int[] data = readParameterBlock(startBlock, numParams);
            if (data != null)
            // cache any data
            {
                // A failed read leaves any older cache entry for this start register in place.
                responseCache.addOrReplace(new MemoryRequest(1, startBlock, data));
            }
            return data;
        } else
        // not a full sync, just a simple poll
        {
            // perform a read but cache the result for the benefit of other poll requests
            int[] data = readParameterBlock(startBlock, numParams);
            if (data != null)
            // cache any data
            {
                responseCache.addOrReplace(new MemoryRequest(1, startBlock, data));
            }
            return data;
        }
    }

    /**
     * manage access to the unit block cache
     */
    public final int[] readDeviceInfo(int index)
    {
        if (responseCache == null)
        {
            responseCache = new PropertyList();
        }
        // Device info blocks use kind 2, so an info index never collides with a parameter register
        // of the same number.
        if (network.syncRequested)
        // a full physical sync is in progress
        {
            // see if we already have this data from a sibling request
            MemoryRequest prog = responseCache.find(2, index);
            if (prog != null)
            // we have a cache hit - return data
            {
                return prog.data;
            }
            // do real read and put in cache if we got something
            int[] data = readInfoBlock(index);
            if (data != null)
            // cache any data
            {
                responseCache.addOrReplace(new MemoryRequest(2, index, data));
            }
            return data;
        } else
        // not a full sync, just a simple poll
        {
            // perform a read but cache the result for the benefit of other poll requests
            int[] data = readInfoBlock(index);
            if (data != null)
            // cache any data
            {
                responseCache.addOrReplace(new MemoryRequest(2, index, data));
            }
            return data;
        }
    }

    /* a function purely to read data from the unit */
    public final int[] readParameterBlock(int startBlock, int numParams)
    {
        return readMemory(startBlock, numParams, true);
    }

    /* a function to wrap the tedious task of retrieving the special info blocks */
    public final int[] readInfoBlock(int index)
    {
        // read unit
        CBusParameterCommand cmd = new CBusParameterCommand();
        cmd.setupRequest(address, index);
        cmd.network = network;
        try
        {
            cmd.send();
        } catch (CBusCommandException e)
        {
            return null;
        }
        // Hitting the limit runs the unresponsive handling, and null is returned whatever reply
        // arrived.
        if (cmd.hashLimitReached())
        {
            handleUnresponsive();
            return null;
        }
        // interpret the unit block
        return cmd.parseResponse(cmd.getResponseAt(0));
    }

    /*
     * a function to get the entries from the unit block cache
     */
    public final Enumeration getCacheEntries()
    {
        // This returns null until the first cached read or a call to setCache.
        if (responseCache != null)
        {
            return responseCache.elements();
        }
        return null;
    }

    public final void setCache(PropertyList responseCache)
    {
        this.responseCache = responseCache;
    }

    public String getModelName()
    {
        return "";
    }

    public void addTerminal(String addressString, ParsedArgs decodedArgs) throws AddressParseException
    {
        throw new DoesNotExistException("Unit does not have terminals");
    }

    /**
     * get an appropriate label to name this unit when being accessed via a network address
     */
    public String getAddressLabel()
    {
        // default behaviour is to return null
        return null;
    }

    private boolean connect()
    {
        NetworkAddressCommand cmd = new NetworkAddressCommand();
        cmd.network = network;
        cmd.waitMillis(address);
        try
        {
            // True means only that the command could be sent. No reply from the unit is checked.
            cmd.send();
            // this method only needs to return whether the command could be sent or not
            return true;
        } catch (CBusCommandException e)
        {
            return false;
        }
    }

    @Override
    public final boolean setState(final int newState)
    {
        // The lock is created on the first state change.
        if (lock == null)
        // first state change
        {
            lock = new Object();
        }
        synchronized (lock)
        {
            boolean changed = super.setState(newState);
            if (changed)
            // log the state change
            {
                // A state change is logged only when it actually took effect.
                EventLogger.logUnitState(this);
            }
            return changed;
        }
    }

    @Override
    public final String getNetworkLabel()
    {
        // This is "" until the project name has been read or saved.
        return projectName;
    }

    public String getExtraInfo()
    {
        // default is to show nothing
        return "{none}";
    }

    public static void prepare()
    {
        // does nothing by default
    }

    /**
     * @return True if a unit supports slots, false otherwise
     */
    public boolean supportsSlots()
    {
        // default behaviour is to return false and not support slots
        return false;
    }

    /**
     * @return True if a unit supports groups, false otherwise
     */
    public boolean supportsGroups()
    {
        // default behaviour is to return false and not support groups
        return false;
    }

    /**
     * read a block of memory from the unit, in packets of at most 12 bytes
     * 
     * @param startBlock the start address in memory
     * @param numParams - the number of consecutive bytes to read from the unit
     * @param isAddressedRead true to read with an AddressedPacket, false to read with a CommandPacket
     * @return an array of integers, or null if values could not be obtained
     */
    public int[] readMemory(int startBlock, int numParams, boolean isAddressedRead)
    {
        // define result array
        int[] value = new int[numParams];
        // The read is split into packets of at most 12 bytes. For example, 30 bytes from 0x10 are
        // read as 12 at 0x10, 12 at 0x1C and 6 at 0x28. Any failed packet discards the earlier
        // ones and returns null. A count of 0 returns an empty array without sending anything.
        int processed = 0;
        int commandCount = numParams;
        int currentRead = startBlock;
        while (commandCount > 0)
        {
            int packetSize = commandCount;
            if (packetSize > 12)
            {
                // limit read size
                packetSize = 12;
            }
            int[] temp;
            if (isAddressedRead)
            {
                AddressedPacket cmd = new AddressedPacket();
                cmd.network = network;
                cmd.configure(address, currentRead, packetSize);
                try
                {
                    cmd.send();
                } catch (CBusCommandException e)
                {
                    return null;
                }
                if (!cmd.complete)
                // couldn't complete command
                {
                    return null;
                }
                // Hitting the limit runs the unresponsive handling, which can delete the unit from
                // the network, and no data is returned.
                if (cmd.hashLimitReached())
                {
                    handleUnresponsive();
                    return null;
                }
                // A missing or short reply aborts the whole read rather than returning a partly
                // filled array.
                if ((temp = cmd.getValues(currentRead, packetSize)) == null || (temp.length != packetSize))
                {
                    // unable to copy data correctly for some reason, best to exit
                    return null;
                }
            } else
            {
                CommandPacket cmd = new CommandPacket();
                cmd.network = network;
                cmd.configure(address, currentRead, packetSize);
                try
                {
                    cmd.send();
                } catch (CBusCommandException e)
                {
                    return null;
                }
                if (!cmd.complete)
                // couldn't complete command
                {
                    return null;
                }
                if (cmd.hashLimitReached())
                {
                    handleUnresponsive();
                    return null;
                }
                if ((temp = cmd.getValues(currentRead, packetSize)) == null || (temp.length != packetSize))
                {
                    // unable to copy data correctly for some reason, best to exit
                    return null;
                }
            }
            // process data into final result array
            for (int i = 0; i < packetSize; i++)
            {
                value[processed + i] = temp[i];
            }
            // update memory and length counters
            commandCount -= packetSize;
            currentRead += packetSize;
            processed += packetSize;
        }
        return value;
    }

    public int getParamValue(int span, int mode)
    {
        // default behaviour is to return 0, sub-classes override this
        return 0x00;
    }

    public int getStatus(int index)
    {
        // default behaviour is to return 0, sub-classes override this
        return 0x00;
    }

    public void setStatus(int status)
    {
        // default behaviour is to do nothing, sub-classes override this
    }

    public int getTimeout(int loopCount, int clipCount, int stimTime, int baudRate)
    {
        // default behaviour is to return 0, sub-classes override this
        return 0;
    }

    public static Group2 getDefaultArea()
    {
        // default behaviour
        return null;
    }

    // <editor-fold defaultstate="collapsed" desc="PATCH handling">
    /**
     * get parameter register used to determine current PATCH version
     */
    public final int getPatchRegister()
    {
        return patchRegister;
    }

    /**
     * set parameter register used to determine current PATCH version
     */
    public final void setPatchRegister(int register)
    {
        patchRegister = register;
    }

    /**
     * return the patch enabled state for this unit
     */
    public final boolean isPatchEnabled()
    {
        return patchEnabled;
    }

    /**
     * Reads the version of PATCH installed in the unit.
     * 
     * @return True if the read was successful, false otherwise.
     */
    public final boolean readPatchVersion()
    {
        int[] value;
        // While disabled, nothing is read, patchVersion is left as it was, and the result is true.
        if (patchEnabled)
        {
            // One byte is read from patchRegister, which defaults to 242.
            value = readParameters(patchRegister, 0x01);
            if (value == null)
            {
                return false;
            }
            // record a change if the patch version differs
            if (value[0] != patchVersion)
            {
                recordChange();
                patchVersion = value[0];
            }
        }
        return true;
    }

    /**
     * returns the version of PATCH installed in the unit as previously loaded at read
     */
    public final int getPatchVersion()
    {
        return patchVersion;
    }

    /**
     * returns the version of PATCH installed in the unit as previously loaded from unit
     */
    public final String formatPatchVersion()
    {
        if (patchEnabled)
        {
            // The value is in lowercase hex with no padding, for example 18 gives "0x12" and 255
            // gives "0xff".
            return "0x" + Integer.toString(patchVersion, 16);
        } else
        {
            return "";
        }
    }

    /** get formatted group list from register */
    public String formatGroups()
    {
        String list = "";
        // groupCount must not exceed the 16 entries in groups. For example, groupCount 3 with
        // groups 5, 255, 7 gives "5,255,7".
        for (int g = 0; g < groupCount; g++)
        {
            list += Integer.toString(groups[g], 10) + ",";
        }
        // The list always ends in a comma when not empty, so it is removed. A groupCount of 0
        // gives "".
        if (list.length() > 1)
        {
            return list.substring(0, list.length() - 1);
        } else
        {
            return list;
        }
    }
    // </editor-fold>

    public final void setApplications(int[] applications)
    {
        // The given array is kept, not copied. It needs at least two entries, because both
        // application properties and readApplications index [0] and [1].
        this.applications = applications;
        customApplications = true;
    }

    public static boolean isUnitReady(final CBusUnit unit)
    {
        // This reports only whether the command could be sent, not whether the unit replied.
        return unit.connect();
    }
}

/*
 * An I/O unit that binds each group slot to a lighting group taken from the network's first
 * application. setGroupAddress keeps groups, lightingGroups and each group's unit membership in
 * step. quickSync loads the group addresses through loadGroupsFlag, and loadGroupAddresses reads
 * levels into the slots and bound groups. handleCommand sends a command for the unit's area to
 * every bound lighting group and any other command to the slots using that group. onChanged clears
 * every binding, and the Area and Groups parameters expose the area slot and the bound group list.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.app.lighting.CBusLightingApplication;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.ParameterMethod;
import unnamed.IntegerParameter;
import unnamed.ApplicationHandler2;
import unnamed.StringParameter;
import unnamed.Group2;
import unnamed.CommandContext2;
import unnamed.CommandPacket;

public class CBusIOUnit extends CBusBaseUnit {
    public Group2[] lightingGroups;
    public IntegerParameter areaProperty;
    public StringParameter groupsProperty;
    public CBusIOUnit(CBusNetwork network, int address, String partNumber, String firmware, int signature, int appVersion, int slotCount) {
        super(network, address, partNumber, firmware, signature, appVersion, slotCount);
        // Holds 16 entries, parallel to groups: index i in each array describes the same slot.
        this.lightingGroups = new Group2[16];
        this.areaProperty = new IntegerParameter("Area", "The area address for this unit", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                if (CBusIOUnit.getAreaOf(CBusIOUnit.this) != null) {
                    // Area reports the slot of currentArea, or 255 when there is none. getAreaOf
                    // and getAreaFor both return that same field.
                    CBusIOUnit.this.areaProperty.value = CBusIOUnit.getAreaFor(CBusIOUnit.this).slot;
                } else {
                    CBusIOUnit.this.areaProperty.value = 255;
                }

            }
        }, 0, 0, Integer.MAX_VALUE);
        this.parameters.addParameter(this.areaProperty);
        this.groupsProperty = new StringParameter("Groups", "List of groups used by this unit", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusIOUnit.this.groupsProperty.value = CBusIOUnit.this.describe();
            }
        }, "");
        this.parameters.addParameter(this.groupsProperty);
    }

    public CBusIOUnit(int address, CBusNetwork network) {
        super(address, network);
        this.lightingGroups = new Group2[16];
        this.areaProperty = new IntegerParameter("Area", "The area address for this unit", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                if (CBusIOUnit.getAreaOf(CBusIOUnit.this) != null) {
                    CBusIOUnit.this.areaProperty.value = CBusIOUnit.getAreaFor(CBusIOUnit.this).slot;
                } else {
                    CBusIOUnit.this.areaProperty.value = 255;
                }

            }
        }, 0, 0, Integer.MAX_VALUE);
        this.parameters.addParameter(this.areaProperty);
        this.groupsProperty = new StringParameter("Groups", "List of groups used by this unit", 2, 8, new ParameterMethod() {
            @Override
            public final void start() {
                CBusIOUnit.this.groupsProperty.value = CBusIOUnit.this.describe();
            }
        }, "");
        this.parameters.addParameter(this.groupsProperty);
    }

    public boolean loadGroupsFlag() {
        // Reads groupCount values starting at parameter 80 and passes each to setGroupAddress. The
        // result must hold at least groupCount entries.
        int[] groupAddrs = this.readParameters(80, this.groupCount);
        if (groupAddrs == null) {
            return false;
        } else {
            for(int i = 0; i < this.groupCount; ++i) {
                this.setGroupAddress(i, groupAddrs[i]);
            }

            return true;
        }
    }

    @Override
    public final boolean quickSync() {
        boolean ok = true;
        // The non-short-circuit & runs every step even after a failure.
        ok = ok & this.readApplications();
        ok = ok & this.loadGroupsFlag();
        ok = ok & this.readPartName();
        return ok;
    }

    public final void setGroupAddress(int slotIndex, int newAddress) {
        // Rebinding happens only when the address differs or applicationsChanged is set, and
        // slotsChanged is raised only for an address change. For example, if groups[2] is 10, the
        // new address is 10 and applicationsChanged is false, the rebind is skipped but the bound
        // group still gets setState(3).
        if (this.groups[slotIndex] != newAddress || this.applicationsChanged) {
            this.slotsChanged |= this.groups[slotIndex] != newAddress;
            // The old group is told the unit has left before the slot is rebound.
            if (this.lightingGroups[slotIndex] != null) {
                this.lightingGroups[slotIndex].onUnitRemoved(this);
            }

            this.recordChange();
            this.groups[slotIndex] = newAddress;
            ApplicationHandler2 application = null;

            // The finally block updates lightingGroups even if the lookup throws. With no lighting
            // application the entry becomes null, and any exception still propagates afterwards.
            try {
                application = this.network.getOrCreateApplication(this.applications[0], true);
            } finally {
                if (application instanceof CBusLightingApplication) {
                    this.lightingGroups[slotIndex] = ((CBusLightingApplication)application).getGroup(newAddress);
                } else {
                    this.lightingGroups[slotIndex] = null;
                }

            }

            if (this.lightingGroups[slotIndex] != null) {
                this.lightingGroups[slotIndex].onUnitAdded(this);
            }
        }

        // Runs on every call for a bound slot, whether or not a rebind took place.
        if (this.lightingGroups[slotIndex] != null) {
            this.lightingGroups[slotIndex].setState(3);
        }

    }

    public boolean loadGroupAddresses() {
        CommandPacket groupCmd;
        (groupCmd = new CommandPacket()).network = this.network;
        // Asks for groupCount values at 20. A send failure is reported and gives false.
        groupCmd.configure(this.address, 20, this.groupCount);

        try {
            groupCmd.send();
        } catch (CBusCommandException e) {
            e.report();
            return false;
        }

        // Each level goes to its slot and, when that slot is bound, to the lighting group as a raw
        // level.
        int[] levels = groupCmd.getValues(20, this.groupCount);
        if (levels == null) {
            return false;
        } else {
            for(int i = 0; i < this.groupCount; ++i) {
                this.slots[i].setLevel(levels[i]);
                if (this.lightingGroups[i] != null) {
                    this.lightingGroups[i].setRawLevel(levels[i]);
                }
            }

            return true;
        }
    }

    @Override
    public void handleCommand(int incoming, int newLevel, int fromUnit, CommandContext2 flags) {
        int i;
        // For the unit's area, every bound group whose slot differs from the area gets the level,
        // with this unit's address as the source. Otherwise, slots whose address matches ramp. For
        // example, incoming 7 with groups {7, 9, 7} ramps slots 0 and 2.
        if (incoming == this.area) {
            for(i = 0; i < this.groupCount; ++i) {
                if (this.lightingGroups[i] != null && this.lightingGroups[i].slot != incoming) {
                    this.lightingGroups[i].applyLevel(newLevel, this.address, fromUnit);
                }
            }
        } else {
            for(i = 0; i < this.groupCount; ++i) {
                if (this.groups[i] == incoming) {
                    this.slots[i].rampTo(newLevel, fromUnit);
                }
            }
        }

    }

    @Override
    public final void onChanged() {
        // Every slot is reset to 255 and unbound, and each bound group is told the unit has left.
        for(int index = 0; index < this.groupCount; ++index) {
            this.groups[index] = 255;
            if (this.lightingGroups[index] != null) {
                this.lightingGroups[index].onUnitRemoved(this);
                this.lightingGroups[index] = null;
            }
        }

    }

    @Override
    public String describe() {
        // Example: bound slots with groups 3 and 12 give "3,12". Unbound slots are skipped.
        String list = "";

        for(int index = 0; index < this.groupCount; ++index) {
            if (this.lightingGroups[index] != null) {
                list = list + Integer.toString(this.lightingGroups[index].slot) + ",";
            }
        }

        if (list.length() > 1) {
            list = list.substring(0, list.length() - 1);
        }

        return list;
    }

    public static Group2 getAreaOf(CBusIOUnit target) {
        return target.currentArea;
    }

    public static Group2 getAreaFor(CBusIOUnit target) {
        return target.currentArea;
    }
}

/*
 * Unit with up to sixteen group slots, each mirrored by a Group2 binding taken from the lighting
 * application handler. refreshGroups reads the group addresses from parameter 80 and passes each
 * one to setGroup. setGroup drops the old binding, records the change and binds the new group so
 * both sides stay in step. handleCommand applies incoming levels either across the bindings, for
 * the area address, or to the matching local slots. onChanged resets every group to 0xFF and
 * unbinds it.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.app.lighting.CBusLightingApplication;
import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.ApplicationHandler2;
import unnamed.CommandContext2;
import unnamed.Group2;
import unnamed.IntegerParameter;
import unnamed.Log;
import unnamed.ParameterMethod;
import unnamed.StringParameter;

public class CBus2IOUnit extends CBus2Unit
{
  /**
   * Index-aligned with groups. An entry is null when its group has no lighting binding, and the
   * fixed size of 16 bounds groupCount.
   */
  public Group2[]        groupBindings = new Group2[16];

  /**
   * Reports the current area's slot, or 0xFF when there is no current area.
   */
  public IntegerParameter area2 = new IntegerParameter("Area", "The area address for this unit",
                                                       2, 
                                                       8,
                                                       new ParameterMethod()
                                                       {
                                                         @Override
                                                         public final void start()
                                                         {
                                                           area2.value = getAreaHandler(CBus2IOUnit.this) != null
                                                                                                ? getAreaSource(CBus2IOUnit.this).slot
                                                                                                : 0xFF;
                                                         }
                                                       }, 0, 0, 0x7fffffff);

  public StringParameter groups2;

  public CBus2IOUnit(CBusNetwork network, int address, String group, String type, int slot, int intf, int id)
  {
    super(network, address, group, type, slot, intf, id);
    parameters.addParameter(area2);

    groups2 = new StringParameter("Groups", "List of groups used by this unit", 2, 8,
                                  new ParameterMethod()
                                  {
                                    @Override
                                    public final void start()
                                    {
                                      // Comma-separated list of the bound groups' slots, taken
                                      // from describe.
                                      groups2.value = describe();
                                    }
                                  }, "");
                                  
    parameters.addParameter(groups2);
  }

  public CBus2IOUnit(int address, CBusNetwork network)
  {
    super(address, network);
    parameters.addParameter(area2);

    groups2 = new StringParameter("Groups", "List of groups used by this unit", 2, 8,
                                  new ParameterMethod()
                                  {
                                    @Override
                                    public final void start()
                                    {
                                      groups2.value = describe();
                                    }
                                  }, "");
    parameters.addParameter(groups2);
  }

  public boolean refreshGroups()
  {
    int size;

    // A null reply and a reply whose length differs from groupCount are logged the same way and
    // return false before any group changes.
    int[] data = readParameters(80, groupCount);
    if (data == null)
    {
      Log.logEvent(8, 783, network.settings, "Group Address count does not match for unit:"
          + Integer.toString(this.address));
      return false;
    }
    if (data.length != (size = this.groupCount))
    {
      Log.logEvent(8, 783, network.settings, "Group Address count does not match for unit:"
          + Integer.toString(this.address));
      return false;
    }
    for (int i = 0; i < size; i++)
      setGroup(i, data[i]);

    return true;
  }

  /**
   * Returns the same array it is given, null included.
   */
  public static int[] toIntArray(int[] data)
  {
    return data;
  }

  public final void setGroup(int idx, int group)
  {
    // While applicationsChanged is set, every index is rebound even if its group number is
    // unchanged. slotsChanged is set only when the number really differs.
    boolean force = applicationsChanged;

    if (groups[idx] != group || force)
    {
      if (groups[idx] != group)
        slotsChanged |= true;

      // The old binding is told to drop this unit before the slot is reused, so it keeps no
      // reference to a group the unit has left.
      if (groupBindings[idx] != null)
      {
        groupBindings[idx].onUnitRemoved(this);
        groupBindings[idx] = null;
      }

      this.recordChange();
      groups[idx] = group;

      ApplicationHandler2 handler = null;
      try
      {
        // Looks up the handler for the unit's first application, creating it if needed. Only a
        // lighting handler supplies a new binding.
        handler = network.getOrCreateApplication(applications[0], true);
      }
      catch (Throwable close)
      {
        throw close;
      }

      // A null handler or any non-lighting handler leaves the binding null.
      if (handler instanceof CBusLightingApplication)
      {
        CBusLightingApplication lighting = (CBusLightingApplication)handler;
        groupBindings[idx] = lighting.getGroup(group);
      }

      // The unit registers with the new binding only after groups[idx] holds the new value.
      if (groupBindings[idx] != null)
        groupBindings[idx].onUnitAdded(this);

    }
  }

  @Override
  public boolean readStatus()
  {
    // Once the unit is deleted, the result is newUnitCreated rather than the outcome of the read.
    boolean ok = super.readStatus();
    if(deleted)
    {
      return this.newUnitCreated;
    }
    return ok;
  }

  @Override
  public boolean quickSync()
  {
    boolean result = true;
    // Both steps run even if the first fails.
    result &= refreshGroups();
    result &= readPartName();
    return result;
  }

  @Override
  public boolean verifyConfig()
  {
    boolean result = true;
    result &= readPartName();
    result &= readProjectName();
    result &= refreshGroups();
    result &= isReady();
    result &= this.readPatchVersion();
    return result;
  }

  public boolean isReady()
  {
    return true;
  }

  @Override
  public final void handleCommand(int grp, int level, int delay, CommandContext2 ctx)
  {
    // When grp is the area, the level goes to every bound group except one whose slot equals the
    // area. Otherwise each slot whose group equals grp ramps. Example: groups {5,7,5} with grp 5
    // ramp slots 0 and 2.
    if (grp == area)
    {
      for (int i = 0; i < this.groupCount; i++)
      {
        if (groupBindings[i] == null)
          continue;

        if (groupBindings[i].slot != grp)
          groupBindings[i].applyLevel(level, address, delay);
      }
    }
    else
    {
      for (int i = 0; i < groupCount; i++)
      {
        if (groups[i] != grp)
          continue;
        else
          slots[i].rampTo(level, delay);
      }
    }
  }

  @Override
  public final void onChanged()
  {
    // Clearing each group to 0xFF keeps groups and groupBindings consistent once the unit's setup
    // has changed.
    for (int i = 0; i < this.groupCount; i++)
    {
      groups[i] = 0xFF;
      if (groupBindings[i] == null)
        continue;
      else
      {
        groupBindings[i].onUnitRemoved(this);
        groupBindings[i] = null;
      }
    }
  }

  @Override
  public final String describe()
  {
    String desc = "";
    for (int i = 0; i < this.groupCount; i++)
    {
      if (groupBindings[i] != null)
        desc = desc + Integer.toString(groupBindings[i].slot) + ",";
    }

    // Strips the trailing comma. For example, bindings with slots 3 and 9 give "3,9", and no
    // bindings give an empty string.
    if (desc.length() > 1)
      return desc.substring(0, desc.length() - 1);
    else
      return desc;
  }

  /**
   * This method and getAreaSource return the same currentArea field.
   */
  public static Group2 getAreaHandler(CBus2IOUnit unit)
  {
    return unit.currentArea;
  }

  public static Group2 getAreaSource(CBus2IOUnit unit)
  {
    return unit.currentArea;
  }

}

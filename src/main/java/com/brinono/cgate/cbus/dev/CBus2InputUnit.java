/*
 * Input unit that narrows the IO unit's syncing. readStatus reads only diagnostics. isReady
 * fetches the current levels with a byte request and copies them into the slots and group
 * bindings.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.CBusParameterCommand;

public class CBus2InputUnit extends CBus2IOUnit
{
  public CBus2InputUnit(CBusNetwork network, int address, String group, String type, int slot, int intf, int id)
  {
    super(network, address, group, type, slot, intf, id);
  }

  public CBus2InputUnit(int address, CBusNetwork network)
  {
    super(address, network);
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

  @Override
  public final boolean readStatus()
  {
    // Only diagnostics are read here. The parent readStatus is not called.
    boolean result = true;

    result &= readDiagnostics();

    // Once the unit is deleted, newUnitCreated replaces the diagnostics result.
    if(deleted)
    {
      return this.newUnitCreated;
    }
    return result;
  }

  @Override
  public final boolean quickSync()
  {
    boolean result = true;
    result &= readPartName();
    // Both reads run even if the first fails.
    result &= refreshGroups();
    
    return result;
  }

  @Override
  public boolean isReady()
  {
    CBusParameterCommand ps = new CBusParameterCommand();
    // Requests 8 bytes from this unit's address on the network.
    int[] res = ps.sendBytesRequest(this.network, this.address, 8);

    // A missing reply, or fewer values than groupCount, fails without touching any level. Extra
    // values are ignored.
    if (res == null || res.length < this.groupCount)
      return false;

    for (int i = 0; i < this.groupCount; i++)
    {
      this.slots[i].setLevel(res[i]);
      if (groupBindings[i] != null)
        groupBindings[i].setLevel(res[i]);

    }

    return true;
  }

}

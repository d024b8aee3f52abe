package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.app.triggercontrol.CBusTriggerControlApplication;
import com.brinono.cgate.cbus.app.triggercontrol.CBusTriggerGroup;
import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.ApplicationHandler2;

/**
 * Scene master unit on a C-Bus network.
 */
public class CBus2SceneMasterUnit extends CBus2InputUnit
{
  public CBus2SceneMasterUnit(final CBusNetwork n, final int networkId, final String name, final String type,
                              final int a, final int b, final int c)
  {
    super(n, networkId, name, type, a, b, c);
  }

  /**
   * creates a newly uninitialised C-Bus unit
   */
  public CBus2SceneMasterUnit(final int idx, final CBusNetwork net)
  {
    super(idx, net);
    // Only this constructor sets the group count to nine.
    groupCount = 9;
  }

  /**
   * Trigger group address controlled by this unit.
   */
  public int groupAddress;

  /**
   * An associated C-Bus Trigger Group, which this control unit can operate.
   * <p/>
   * This reference may be NULL.
   */
  public CBusTriggerGroup triggerGroup;

  /**
   * Reads the nine group addresses and the trigger group address from the
   * unit parameters and adds this unit to that trigger group.
   * Returns 'false' if a parameter block could not be read.
   */
  @Override
  public final boolean refreshGroups()
  {
    // Three 8-byte parameter blocks at 80, 88 and 96 are read first. Any failed read returns false
    // before any group or application is touched.
    final int[] appA = readParameters(80, 8);
    if (appA == null)
      return false;

    final int[] appB = readParameters(88, 8);
    if (appB == null)
      return false;

    final int[] appC = readParameters(96, 8);
    if (appC == null)
      return false;

    // The nine group addresses sit at fixed offsets across the blocks: 80, 81, 82 and 87 from the
    // first, 90 and 93 from the second, and 96, 99 and 102 from the third.
    final int[] paramList = new int[9];
    paramList[0] = appA[0];
    paramList[1] = appA[1];
    paramList[2]= appA[2];
    paramList[3] = appA[7];
    paramList[4] = appB[2];
    paramList[5] = appB[5];
    paramList[6] = appC[0];
    paramList[7] = appC[3];
    paramList[8] = appC[6];

    // The first application is looked up before the groups are set. The returned handler is not
    // kept.
    network.getOrCreateApplication(applications[0], true);
    for (int i=0 ; i < 9 ; i++)
      setGroup(i, paramList[i]);

    ApplicationHandler2 h = network.getOrCreateApplication(applications[1], true);
    // The trigger group address is the byte at offset 83.
    groupAddress = appA[3];

    // If the second application is not trigger control, the unit joins no group but the method
    // still returns true.
    if (h instanceof CBusTriggerControlApplication) {
      final CBusTriggerControlApplication trigApp = (CBusTriggerControlApplication)h;
      if (trigApp.findGroup(groupAddress) == null)
        trigApp.createGroup(groupAddress);
      CBusTriggerGroup group = trigApp.findGroup(groupAddress);
      if (group != null) {
        group.onUnitAdded(this);
        group.setState(3);
      }

    }
    return true;
  }

  @Override
  public final boolean isReady() {
    return true;
  }

}

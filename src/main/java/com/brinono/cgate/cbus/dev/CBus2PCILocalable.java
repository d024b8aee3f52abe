/*
 * PCI unit that can act as the network connection, set up from project settings. connect reads the
 * local-sal setting, runs V3 detection, then writes the mode, level and parameter 33 to the PCI.
 * disconnect and reset both reapply those parameters and then sync the unit. isConnected reports
 * the localSal flag from the last connect.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;

import unnamed.Log;
import unnamed.NetworkConnection;

public class CBus2PCILocalable extends CBus2PCI implements NetworkConnection
{
  public int     address3;

  public boolean allowV3   = false;
  public boolean flowControl = false;
  public boolean localSal    = false;

  public CBus2PCILocalable(CBusNetwork network, int address, String group, String type, int slot, int intf, int id)
  {
    super(network, address, group, type, slot, intf, id);
    // allow-v3-pci defaults to yes and pci-flow-control to no, and only the text "yes", in any
    // case, turns either one on.
    allowV3 = network.getProjectSetting("allow-v3-pci", "yes").equalsIgnoreCase("yes");
    flowControl = network.getProjectSetting("pci-flow-control", "no").equalsIgnoreCase("yes");
  }

  public CBus2PCILocalable(int address, CBusNetwork network)
  {
    super(address, network);
    allowV3 = network.getProjectSetting("allow-v3-pci", "yes").equalsIgnoreCase("yes");
    flowControl = network.getProjectSetting("pci-flow-control", "no").equalsIgnoreCase("yes");
  }

  public void connect() throws CBusNetworkException
  {
    // Reread on each connect, so a changed setting takes effect on the next connect or reset.
    localSal = network.getProjectSetting("pci.local-sal", "yes").equalsIgnoreCase("yes");

    int mode = 17;
    detectV3();

    if (flowControl && this.v3OrLater)
    	mode = 85;

    // The level is 7 with local SAL and 5 otherwise.
    int level = 5;
    if (localSal)
    	level = 7;

    setPciParam(48, mode);
    setPciParam(66, level);
    setPciParam(33, 255);
  }

  public boolean isConnected()
  {
    return localSal;
  }

  @Override
  public final boolean verifyConfig()
  {
    boolean result = true;
    result &= readPartName();
    result &= readProjectName();
    result &= detectV3();
    result &= readPatchVersion();
    return result;
  }

  public final void disconnect()
  {
    // Errors from connect are dropped, so syncUnit still runs.
    try
    {
      this.connect();
    }
    catch (CBusNetworkException ne)
    {

    }

    this.syncUnit();
  }

  public final void reset()
  {
    // Sets state 2 and logs the change before the parameters are re-applied.
    this.setState(2);
    Log.logEvent(3, 853, this.settings,
                 "PCI parameter change detected");
    
    try
    {
      this.connect();
    }
    catch (CBusNetworkException ne)
    {

    }

    this.syncUnit();
  }

  public final boolean detectV3()
  {
    // With V3 disabled, the network's pciAddressFound flag is left as it was.
    if (allowV3)
    {
      if (this.updateV3Flag())
      {
        Log.logEvent(8, 763, this.network.settings, "C-Bus PCI V3 or later detected at unit: "
        + Integer.toString(this.address));
        this.network.pciAddressFound = true;
      }
      else
      {
        this.network.pciAddressFound = false;
      }
    }
    // Returns true in every case, so this step never makes verifyConfig fail.
    return true;
  }

}

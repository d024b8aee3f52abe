/*
 * PCI connection variant that always reports itself as not connected. On connect it writes three
 * PCI parameters, with the parameter 66 value fixed at 5.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;

import unnamed.NetworkConnection;

public class CBus2PCILocalNLS extends CBus2PCILocalable implements NetworkConnection
{

  public CBus2PCILocalNLS(CBusNetwork network, int address, String group, String type, int slot, int intf, int id)
  {
    super(network, address, group, type, slot, intf, id);
  }

  public CBus2PCILocalNLS(int address, CBusNetwork network)
  {
    super(address, network);
  }

  @Override
  public final boolean isConnected()
  {
    return false;
  }

  @Override
  public final void connect() throws CBusNetworkException
  {
    detectV3();
    // Mode is 17 unless flow control is on and a V3 or later PCI was found, in which case it is
    // 85. detectV3 runs first so the flag is current.
    int mode = 17;
    if (flowControl && this.v3OrLater)
    {
      mode = 85;
    }

    setPciParam(48, mode);
    setPciParam(66, 5);
    setPciParam(33, 255);
  }

}

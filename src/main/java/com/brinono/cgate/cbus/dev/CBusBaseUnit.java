/*
 * Lets a network unit ensure a PCI parameter holds a given value: setPciParam reads one value at
 * cal with an AddressedPacket and writes value with a CBusCommand only when the read value
 * differs.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusUnit;

import unnamed.AddressedPacket;
import unnamed.CBusCommand;

/**
 * Base class for units (C-Bus devices) on the network.
 */
public class CBusBaseUnit extends CBusUnit
{

  public CBusBaseUnit(final CBusNetwork n, final int netId, final String type, final String name, final int io, final int b,
                      final int siteAddress)
  {
    super(n, netId, type, name, io, b, siteAddress);
  }

  public CBusBaseUnit(int idx, CBusNetwork net) {
    super(idx, net);
  }

  /**
   * Reads a PCI parameter and stores the given value if it differs.
   *
   * @param value
   * @throws CBusNetworkException
   */
  public final void setPciParam(int cal, int value) throws CBusNetworkException
  {
    AddressedPacket cmd = new AddressedPacket();
    cmd.network = network;
    cmd.configure(address, cal, 1);
    // A send failure is rethrown as CBusNetworkException, so callers handle one exception type.
    try {
      cmd.send();
    } catch (CBusCommandException e) {
      CBusNetworkException e1 =
        new CBusNetworkException("Failed recalling PCI param");
      throw e1;
    }

    int[] result = cmd.getValues(cal, 1);
    // Anything other than exactly one returned value counts as no response.
    if (result == null || result.length != 1) {
      throw new CBusNetworkException("Failed recalling PCI param (no response)");
    }

    // An equal value skips the write entirely.
    if (result[0] != value) {
      // Re-set the parameter value

      CBusCommand setCmd = new CBusCommand();
      setCmd.network = network;
      setCmd.setupCommand(address, cal, 151, value);
      try {
        setCmd.send();
      } catch (CBusCommandException e) {
        throw new CBusNetworkException("Failed storing PCI param");
      }
      // A missing reply and a reply with reportFlag set both throw, so a normal return means the
      // value matched or the write was accepted.
      if (!setCmd.responded)
        throw new CBusNetworkException("Failed storing PCI param (no response)");

      if (setCmd.reportFlag)
        throw new CBusNetworkException("Failed storing PCI param (negative acknowledge)");
    }
  }
}

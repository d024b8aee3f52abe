/*
 * Models a bridge unit that links its parent network to a far network bound through setNetwork.
 * refreshState reads eight parameter bytes from offset 48. The first is a status byte whose bit 0
 * marks an active tunnel and whose bits 1-3 give the count of valid addresses, and the next seven
 * fill the addresses array. The TunnelPath and FarSide parameters compute their values from that
 * shared state when their start callbacks run. relay hands commands to NetworkRouter with this
 * bridge as the view.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.CBusCommandPacket;
import unnamed.CBusNetworkView;
import unnamed.NetworkRouter;
import unnamed.ParameterMethod;
import unnamed.StringParameter;

public class CBus1Bridge extends CBusBaseUnit implements CBusNetworkView
{
  /**
   * Far-side network. It is null until setNetwork binds one, and null again after shutdown.
   */
  public CBusNetwork     network3 = null;
  public boolean         bridge   = false;
  @SuppressWarnings("unused")
  public boolean         enabled;

  public int             status   = 0;
  /**
   * Seven hop addresses, each 0xFF until refreshState reads them. formatPath prints all seven,
   * while copyAddresses takes only the first count.
   */
  public int[]           addresses     = new int[] { 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF };
  /**
   * Its start callback sets the value to formatPath's string of the current addresses.
   */
  public StringParameter  tunnelPath = new StringParameter("TunnelPath", "The tunneling path for this bridge",
                                                           2, 8,
                                                           new ParameterMethod()
                                                           {
                                                             @Override
                                                             public final void start()
                                                             {
                                                               tunnelPath.value = formatPath();
                                                             }
                                                           }, "(unknown)");

  public StringParameter farSide;

  public CBus1Bridge(CBusNetwork network, int address, String type, String group, int slot, int intf, int id)
  {
    super(network, address, type, group, slot, intf, id);
    parameters.addParameter(tunnelPath);

    // The value is the bound far network's name, or "(unknown)" while none is bound.
    farSide = new StringParameter("FarSide", "The name of the network the far side of this bridge",
                                  2, 8,
                                  new ParameterMethod()
                                  {
                                    @Override
                                    public final void start()
                                    {
                                      farSide.value = network3 != null ? network3.name : "(unknown)";
                                    }
                                  }, "(unknown)");

    parameters.addParameter(farSide);

    // Only types BRIDGE1N and BRIDGE2F, in any case, count as bridges. Any other type leaves
    // bridge false, so isRoot returns true.
    bridge = type.equalsIgnoreCase("BRIDGE1N") || type.equalsIgnoreCase("BRIDGE2F");
  }

  /**
   * This constructor never sets bridge, so it stays false and isRoot reports true.
   */
  public CBus1Bridge(int address, CBusNetwork network)
  {
    super(address, network);
    parameters.addParameter(tunnelPath);

    farSide = new StringParameter("FarSide", "The name of the network the far side of this bridge",
                                  2, 8,
                                  new ParameterMethod()
                                  {
                                    @Override
                                    public final void start()
                                    {
                                      farSide.value = network3 != null ? network3.name : "(unknown)";
                                    }
                                  }, "(unknown)");

    parameters.addParameter(farSide);
  }

  public final boolean setNetwork(CBusNetwork network, boolean force)
  {
    // Only a forced bind is refused, and only when the unit is not in state 3. An unforced bind always
    // succeeds.
    if (!isState(3) && force)
      return false;

    // Binding also gives the far network this unit's address as its PCI address.
    this.network3 = network;
    network.setPciAddress(address);
    return true;
  }

  /**
   * The far network is told to shut down before the reference is dropped, so a second call does
   * nothing.
   */
  public final void shutdown()
  {
    if (network3 != null)
      network3.onShutdown();

    network3 = null;
  }

  public final boolean isBridge()
  {
    return bridge;
  }

  public final CBusNetwork getFarNetwork()
  {
    return this.network3;
  }

  @Override
  public final boolean verifyConfig()
  {
    boolean result = true;
    // Uses &= rather than && so that every read runs. The result is false if any single read
    // failed.
    result &= readApplications();
    result &= readPartName();
    result &= readProjectName();
    result &= readArea();
    result &= refreshState();
    result &= readPatchVersion();
    return result;
  }

  public final boolean refreshState()
  {
    // Index 0 of the reply is the status and indexes 1 to 7 are the addresses. A null reply leaves
    // all state untouched and returns false.
    int[] data = readParameters(48, 8);
    if (data == null)
      return false;

    if (status != data[0])
    {
      status = data[0];
      recordChange();
    }

    // Each address that differs triggers its own recordChange before the new value is stored.
    for (int i = 0; i < 7; i++)
    {
      if (addresses[i] != data[i + 1])
      {
        recordChange();
        addresses[i] = data[i + 1];
      }
    }
    return true;
  }

  /**
   * Example: addresses 1, 2, 3 followed by four 0xFF give "1,2,3,255,255,255,255".
   */
  public final String formatPath()
  {
    String tunnel = "";
    for (int i = 0; i < 6; i++)
      tunnel = tunnel + Integer.toString(addresses[i]) + ",";

    tunnel = tunnel + Integer.toString(addresses[6]);
    return tunnel;
  }

  /**
   * Returns the live array, so a caller's writes change this bridge's state.
   */
  public final int[] getAddresses()
  {
    return addresses;
  }

  public final int getAddressCount()
  {
    // Takes bits 1-3 of status. For example, status 0x07 gives a count of 3 and also an active
    // tunnel.
    return ((status >> 1) & 0x7);
  }

  /**
   * Returns null rather than an empty array when the count is zero. Because the count is at most
   * 7, the copy stays within addresses.
   */
  public final int[] copyAddresses()
  {
    int count = getAddressCount();
    if (count == 0)
      return null;

    int[] result = new int[count];
    for (int i = 0; i < count; i++)
      result[i] = addresses[i];

    return result;
  }

  public final boolean isTunnelActive()
  {
    return (status & 0x1) != 0;
  }

  public final boolean hasAddresses()
  {
    return this.getAddressCount() > 0;
  }

  /**
   * The from argument is not used.
   */
  public final void relay(int type, CBusCommandPacket cm, int from)
  {
  	NetworkRouter.routeCommand(this,type,cm);
  }

  public final CBusNetwork getParentNetwork()
  {
    return network;
  }

  public final boolean isRoot()
  {
    return !isBridge();
  }

}

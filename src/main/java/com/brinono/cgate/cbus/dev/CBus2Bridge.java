/*
 * Bridge unit on the CBus2Unit base that ties its parent network to a far network set by
 * setNetwork. refreshState reads eight parameter bytes from offset 48: a status byte, with bit 0
 * for an active tunnel and bits 1-3 for the address count, followed by seven hop addresses. The
 * TunnelPath and FarSide parameters compute their values on demand from that state and from the
 * bound network. verifyConfig reads the part name, project name, state and patch version, and
 * keeps evaluating after an earlier failure.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.CBusCommandPacket;
import unnamed.CBusNetworkView;
import unnamed.NetworkRouter;
import unnamed.ParameterMethod;
import unnamed.StringParameter;

public class CBus2Bridge extends CBus2Unit implements CBusNetworkView
{
  /**
   * Far network. It is null until bound and null again after shutdown.
   */
  public CBusNetwork     network4 = null;
  public boolean         bridge   = false;
  @SuppressWarnings("unused")
  public boolean         enabled;

  public int             status   = 0;
  public int[]           addresses     = new int[] { 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF };
  public StringParameter  tunnelPath = new StringParameter("TunnelPath", "The tunneling path for this bridge",
                                                           2, 
                                                           8,
                                                           new ParameterMethod()
                                                           {
                                                             @Override
                                                             public final void start()
                                                             {
                                                               // Recomputed from the current addresses each time
                                                               // the parameter's start callback runs.
                                                               tunnelPath.value = formatPath();
                                                             }
                                                           }, "(unknown)");

  public StringParameter farSide;

  public CBus2Bridge(CBusNetwork network, int address, String type, String group, int slot, int intf, int id)
  {
    super(network, address, type, group, slot, intf, id);
    parameters.addParameter(tunnelPath);

    farSide = new StringParameter("FarSide", "The name of the network the far side of this bridge",
                                  2, 8,
                                  new ParameterMethod()
                                  {
                                    @Override
                                    public final void start()
                                    {
                                      // Shows "(unknown)" while no far network is bound.
                                      farSide.value = network4 != null ? network4.name : "(unknown)";
                                    }
                                  }, "(unknown)");

    parameters.addParameter(farSide);

    // A type counts as a bridge if it is BRIDGE1N in any case, or if it ends in an upper-case F.
    // For example, BRIDGE2F qualifies but bridge2f does not.
    bridge = type.equalsIgnoreCase("BRIDGE1N") || type.endsWith("F");

  }

  public final boolean setNetwork(CBusNetwork network, boolean force)
  {
    // Only a forced bind is refused, and only when the unit is not in state 3. Binding also sets the far
    // network's PCI address.
    if (!isState(3) && force)
      return false;

    this.network4 = network;
    network.setPciAddress(address);

    return true;
  }
  
  public final boolean isBridge()
  {
    return bridge;
  }

  public final CBusNetwork getFarNetwork()
  {
    return this.network4;
  }

  /**
   * Shuts down the far network before clearing the reference, so repeated calls are harmless.
   */
  public final void shutdown()
  {
    if (network4 != null)
      network4.onShutdown();

    network4 = null;
  }

  /**
   * Static, and false whatever the unit's state.
   */
  public static boolean supportsTunnel()
  {
    return false;
  }

  @Override
  public final boolean verifyConfig()
  {
    boolean result = true;
    result &= readPartName();
    result &= readProjectName();
    result &= refreshState();
    result &= readPatchVersion();

    return result;
  }

  public final boolean refreshState()
  {
    // A null reply returns false with status and addresses unchanged. Otherwise index 0 becomes
    // status and indexes 1-7 become the addresses.
    int[] data = readParameters(48, 8);
    if (data == null)
      return false;

    if (status != data[0])
    {
      status = data[0];
      recordChange();
    }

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
   * All seven entries are joined with commas, including 0xFF placeholders printed as 255.
   */
  public final String formatPath()
  {
    String tunnel = "";
    for (int i = 0; i < 6; i++)
      tunnel = tunnel + Integer.toString(addresses[i]) + ",";

    tunnel = tunnel + Integer.toString(addresses[6]);
    return tunnel;
  }

  public final int[] getAddresses()
  {
    // Hands out the live array rather than a copy.
    return addresses;
  }

  public final int getAddressCount()
  {
    // Example: status 0x05 gives a count of 2, and bit 0 marks the tunnel active.
    return ((status >> 1) & 0x7);
  }

  /**
   * Returns null when the count is zero; otherwise it returns a new array of the first count
   * addresses.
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

/*
 * PCI unit that reads its version string when needed and keeps it, deriving a V3 flag from the
 * first character.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

public class CBus2PCI extends CBus2Unit
{
  public String        firmware;

  /**
   * Set when the unit's version string starts with '3' or higher.
   */
  public boolean       v3OrLater = false;

  public CBus2PCI(CBusNetwork network, int address, String group, String type, int slot, int intf, int id)
  {
    super(network, address, group, type, slot, intf, id);
    // Only this constructor removes the LearnActive parameter.
    parameters.removeParameter("LearnActive");
    updateV3Flag();
  }

  public CBus2PCI(int address, CBusNetwork network)
  {
    super(address, network);
    updateV3Flag();
  }

  public final boolean updateV3Flag()
  {
    if (version == null)
      version = this.readVersion();

    if (version == null)
      return false;

    // Compares the first character, so "3.1" and "4.0" set the flag while "2.9" clears it.
    this.v3OrLater = (version.charAt(0) >= '3');
    return v3OrLater;
  }

  public final boolean isV3()
  {
    if (version == null)
      version = this.readVersion();

    if (version == null)
      return false;

    // Unlike v3OrLater, this is true only when the first character is exactly '3'.
    return (version.charAt(0) == '3');
  }

}

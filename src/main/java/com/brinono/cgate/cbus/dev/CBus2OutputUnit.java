/*
 * Output unit that adds terminals on top of the IO unit's groups. isReady reads groupCount level
 * bytes from memory offset 17 into the slots and bindings. mapGroups records pairs of old and new
 * group addresses in a LearnDifferenceMap, and addTerminal resolves a terminal name for address
 * parsing. setStatus passes a valid terminal index to computeOutputLevel, which does nothing in
 * this class.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.app.LearnDifferenceMap;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;

import unnamed.AddressResolver;
import unnamed.Log;
import unnamed.ParsedArgs;

public class CBus2OutputUnit extends CBus2IOUnit
{
  public int           maxTerminals = 16;
  /**
   * The array is fixed at 16 when the unit is built, and terminalCount, which starts at 0, says
   * how many entries are in use.
   */
  public CBusTerminal[] terminals   = new CBusTerminal[this.maxTerminals];
  public int           terminalCount;

  public CBus2OutputUnit(CBusNetwork network, int address, String group, String type, int slot, int intf, int id)
  {
    super(network, address, group, type, slot, intf, id);
  }

  public CBus2OutputUnit(int address, CBusNetwork network)
  {
    super(address, network);
  }

  public final boolean mapGroups(LearnDifferenceMap ldm)
  {
    int size;

    // Reads the same parameter block as refreshGroups, but changes no group.
    int[] data = readParameters(80, this.groupCount);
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
    // Pairs each current group address with the one just read, slot by slot.
    for (int i = 0; i < size; i++)
      ldm.addMapping(groups[i], data[i]);

    return true;
  }

  @Override
  public boolean isReady()
  {
    int[] data = this.readMemory(17, groupCount, false);
    int[] res = CBus2OutputUnit.toIntArray(data);

    if (res == null)
    {
      Log.logEvent(8, 783, network.settings, "Group Value count does not match for unit:"
          + Integer.toString(this.address));
      return false;
    }
    if (res.length != this.groupCount)
    {
      Log.logEvent(8, 783, network.settings, "Group Value count does not match for unit:"
          + Integer.toString(this.address));
      return false;
    }
    for (int i = 0; i < this.groupCount; i++)
    {
      slots[i].setLevel(res[i]);
      if (groupBindings[i] != null)
        groupBindings[i].setLevel(res[i]);
    }

    return true;
  }

  @Override
  public final void addTerminal(String name, ParsedArgs results) throws AddressParseException
  {
    // A name of "*" adds every non-null terminal below terminalCount.
    if (name.equals("*"))
    {
      for (int i = 0; i < this.terminalCount; i++)
      {
        if (terminals[i] != null)
          results.add(terminals[i]);
      }

      return;
    }

    int group = 0;

    try
    {
      // Names are 1-based, so "3" maps to terminals[2]. A non-numeric name raises
      // AddressSyntaxException, and an empty slot raises DoesNotExistException.
      group = AddressResolver.parseNumberInRange(name, 1, this.terminalCount);
    }
    catch (NumberFormatException ne)
    {
      throw new AddressSyntaxException("Invalid terminal address");
    }

    if (terminals[group - 1] != null)
      results.add(terminals[group - 1]);
    else
      throw new DoesNotExistException("No such terminal");
  }

  public final int getTerminalCount()
  {
    return this.terminalCount;
  }

  public final CBusTerminal getTerminal(int number)
  {
    // Bounds are checked against the array length, not terminalCount, so an index past
    // terminalCount can still return an entry or null.
    if (number < 0 || number >= this.terminals.length)
      return null;

    return this.terminals[number];
  }

  @Override
  public void setStatus(int idx)
  {
    // Indexes outside terminalCount, and empty terminals, are ignored.
    if (idx >= 0 && idx < this.terminalCount && terminals[idx] != null)
      computeOutputLevel(idx);
  }

  /**
   * Sets terminal idx's power from its level and load; this base sets none.
   */
  public void computeOutputLevel(int idx)
  {
  }

}

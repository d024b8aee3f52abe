/*
 * Keeps the temperature groups of one temperature broadcast application in a fixed array indexed
 * by group address. A TemperatureGroup is created lazily when a command addresses it with create
 * set, when setAddress names it, or when a network broadcast mentions it. handleAddress turns "*"
 * or a number into groups for commands. handleResponse parses hex SAL broadcasts from the network
 * and passes each value to its group's broadcast. The Groups and FreeGroup parameters compute
 * their values on demand by scanning the array, and sync, close and markFailed move the
 * application between numbered states.
 */
package com.brinono.cgate.cbus.app.temperature;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.app.TagDBDynamics;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;

import unnamed.AddressResolver;
import unnamed.ApplicationHandler;
import unnamed.CommandContext2;
import unnamed.CommandCursor;
import unnamed.IntegerParameter;
import unnamed.Log;
import unnamed.ParsedArgs;
import unnamed.ParameterMethod;
import unnamed.PendingCommand;
import unnamed.StringParameter;

public class CBusTemperatureBroadcastApplication extends CBusBaseApplication {
  public static void setTagDb(TagDBDynamics td) {
  }

  /**
   * The groups array is sized from this value when the instance is built, and every loop and range
   * check below reads it.
   */
  public int groupCount = 256;

  public TemperatureGroup[] groups = new TemperatureGroup[groupCount];

  public static TagDBDynamics tagDb;

  public StringParameter groupsTag = new StringParameter(
      "Groups", "List of groups in this application", 2, 8,
      new ParameterMethod() {
        @Override
        public final void start() {
          // The list is rebuilt from the array each time the parameter is started, so it reflects
          // groups created since the last read.
          groupsTag.value = getGroupList();
        }
      },
      "");

  public IntegerParameter freeGroupTag;

  public CBusTemperatureBroadcastApplication(CBusNetwork n, int app, String name,
      String description) {
    super(n, app, name, description);
    parameters.addParameter(groupsTag);

    freeGroupTag = new IntegerParameter("FreeGroup",
        "The next free group address in this application", 2, 8,
        new ParameterMethod() {
          @Override
          public final void start() {
            // Picks the lowest empty slot. If all slots are filled, the loop never assigns, and
            // the parameter keeps its previous value.
            for (int i = 0; i < groupCount; i++) {
              if (groups[i] == null) {
                freeGroupTag.value = i;
                break;
              }
            }
          }
        }, 0, 0, groupCount);

    parameters.addParameter(freeGroupTag);
  }

  /**
   * Recomputed by groupCount() on every call rather than kept up to date as groups are created.
   */
  public int definedGroups = 0;

  public int updateCount = 0;

  /**
   * Adds the groups matching the given address to the list, optionally creating them.
   */
  @Override
  public final void handleAddress(String address, ParsedArgs list, boolean create, String name)
      throws AddressParseException {
    if (address.equals("*")) {

      // With create, "*" fills every empty slot, so afterwards all groupCount groups exist and are
      // listed. Without create, only the existing groups are listed.
      if (create) {

        for (int i = 0; i < groupCount; i++) {

          createGroup(i);
          if (groups[i] != null) {

            list.add(groups[i]);
          }
        }
        return;
      }

      for (int i = 0; i < groupCount; i++) {

        if (groups[i] != null) {

          list.add(groups[i]);
        }
      }
      return;
    }

    int group;

    try {
      // Accepts only 0 to groupCount - 1, which is 0 to 255 by default.
      group = AddressResolver.parseNumberInRange(address, 0, groupCount - 1);
    } catch (NumberFormatException e) {
      // Only NumberFormatException from parseNumberInRange is turned into an address syntax error.
      throw new AddressSyntaxException("Invalid temperature group address");
    }

    if (groups[group] == null) {

      // A missing group without create adds nothing to the list and raises no error.
      if (!create) {
        return;
      }

      groups[group] = name != null ? new TemperatureGroup(group, this) : new TemperatureGroup(group, this);
    }

    list.add(groups[group]);
  }

  @Override
  public final boolean sync() {
    // Each sync also moves the application to state 3.
    setState(3);
    return true;
  }

  @Override
  public final void close() {
    setState(4);
  }

  @Override
  public final void markFailed() {
    setState(2);
  }

  /**
   * Looks up a group by address, creating it if it is absent. updateCount is bumped only when a
   * new group actually exists afterwards. Event 830 is logged only if the network reports new
   * objects.
   */
  public final ApplicationHandler setAddress(int address) {
    if (groups[address] == null) {

      if (network.reportNewObjects) {

        StringBuffer w = new StringBuffer();
        w.append("new enable net variable: address=" + Integer.toString(address)
            + " not defined for this application.");

        Log.logEvent(3, 830, settings, w.toString());
      }

      createGroup(address);
      if (groups[address] != null) {

        incrementUpdateCount();
      }
    }

    return (groups[address] == null ? null : groups[address]);
  }

  @Override
  public final ApplicationHandler getItem(int item) {
    ApplicationHandler o = null;

    // An address outside the array yields null instead of throwing.
    if (item >= 0 && item < groupCount) {

      o = groups[item];
    }

    return o;
  }

  public final TemperatureGroup getGroup(int group) {
    TemperatureGroup o = null;

    if (group >= 0 && group < groupCount) {

      o = groups[group];
    }

    return o;
  }

  @Override
  public final int groupCount() {
    definedGroups = 0;
    for (int i = 0; i < groupCount; i++) {
      if (groups[i] != null) definedGroups++;
    }
    return definedGroups;
  }

  /**
   * Attempt to lazily create a temperature group of the given address.
   *
   * @return true iff a new group was created
   */

  public final synchronized boolean createGroup(int address) {
    // Returns false both for an out-of-range address and for an existing group, so false does not
    // mean the slot is empty.
    if (address < 0 || address >= groupCount) {

      return false;

    } else if (groups[address] != null) {

      return false;

    } else { // is null, try and create

      TemperatureGroup t = new TemperatureGroup(address, this);
      groups[address] = t;

      return true;
    }
  }

  @Override
  public final void onReset() {
    StringBuffer w = new StringBuffer();
    w.append("state=" + getStateName());
    // Logs the current state name before the groups are reset.
    Log.logEvent(3, 701, settings, w.toString());

    // reset all the temperature groups

    for (int i = 0; i < groupCount; i++) {

      if (groups[i] != null) {

        groups[i].onReset();
      }
    }
  }

  public final String getGroupList() {
    String s = "";

    // Example: with groups 3 and 17 defined, the loop builds "3,17,", and the trailing comma is
    // cut below to give "3,17". With no groups, the result is "".
    for (int i = 0; i < groupCount; i++) {

      if (groups[i] != null) {

        s += Integer.toString(i) + ",";
      }
    }

    if (s.length() > 1) {

      s = s.substring(0, s.length() - 1);
    }

    return s;
  }

  @Override
  public final int getTimeout() {
    // The timeout is the group count, 256 by default.
    return groupCount;
  }

  private final void incrementUpdateCount() {
    updateCount++;
  }

  /******************************************************************
   * Process the response from the network. Each temperature broadcast consists of a SAL byte
   * (02), the temperature group address and the raw temperature value, all in hex.
   ******************************************************************/

  @Override
  public final boolean handleResponse(String text, int unit, CommandContext2 context[]) {

    // The cursor hands out the contexts in order through next(), one for each broadcast record
    // processed.
    CommandCursor cc = new CommandCursor(context);

    int curIdx = 0;
    int len = text.length();

    // Each record is six hex characters: SAL, group address and raw value. For example, "022A50"
    // gives sal 2, group 42 and raw 80, which is 20.0 °C. At least four characters must remain,
    // and a short value part is caught below as StringIndexOutOfBoundsException.
    while (curIdx <= len - 4) {
      int sal, addr;
      int temp;
      TemperatureGroup t;

      try {
        sal = PendingCommand.parseHexByte(text.substring(curIdx, curIdx + 2));
        addr = PendingCommand.parseHexByte(text.substring(curIdx + 2, curIdx + 4));
      } catch (NumberFormatException e) {
        StringBuffer w = new StringBuffer();
        w.append("bad SAL response: " + text);
        Log.logEvent(4, 824, settings, w.toString());
        // Returning false stops the loop. Records earlier in the same text have already been
        // passed to their groups.
        return false;
      }

      // Only the low three bits are tested, so 0x0A is accepted as well as 0x02, because 0x0A & 7
      // = 2.
      if ((sal & 7) != 2) {
        // SAL command is not recognised. stop processing
        StringBuffer w = new StringBuffer();
        w.append("unknown SAL command: " + text);
        Log.logEvent(4, 824, settings, w.toString());
        return false;
      }

      try {
        temp = PendingCommand.parseHexByte(text.substring(curIdx + 4, curIdx + 6));

        curIdx += 6;
      } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
        StringBuffer w = new StringBuffer();
        w.append("unknown response: " + text);
        Log.logEvent(4, 824, settings, w.toString());
        return false;
      }

      // addr comes from one hex byte, so it is 0 to 255, which stays inside the default array.
      t = getGroup(addr);

      if (t == null) {

        // create the group implicitly

        t = groups[addr] = new TemperatureGroup(addr, this);
      }

      if (t != null) {

        // The unit of the sending device travels with the value as its source address.
        t.broadcast(temp, unit, cc.next());
      }
    }

    return true;
  }
}

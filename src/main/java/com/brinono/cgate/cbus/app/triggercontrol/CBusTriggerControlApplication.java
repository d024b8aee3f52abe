/*
 * Keeps up to 256 trigger groups of one network application in an array indexed by group address.
 * Other code uses it to look groups up, create them on demand and pass them decoded network
 * traffic. handleResponse walks a response string field by field: label commands go to the base
 * class, and every other command goes to a group's applyAction, creating the group if it is
 * absent. The learn methods record a learning session in the Learning and LearnGroup parameters
 * and suppress network sync until the session ends. groupCount is refreshed only by sync.
 */
package com.brinono.cgate.cbus.app.triggercontrol;

import com.brinono.cgate.cbus.app.LabelSupportingApplication;
import com.brinono.cgate.cbus.app.LearnMode;
import com.brinono.cgate.cbus.app.TagDBDynamics;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.CanNotCreateException;

import unnamed.ApplicationHandler;
import unnamed.AddressResolver;
import unnamed.BooleanParameter;
import unnamed.CommandCursor;
import unnamed.CommandContext2;
import unnamed.IntegerParameter;
import unnamed.Log;
import unnamed.ParsedArgs;
import unnamed.ParameterMethod;
import unnamed.PendingCommand;
import unnamed.StringParameter;

public class CBusTriggerControlApplication extends LabelSupportingApplication
  implements LearnMode
{
  /**
   * Used as the array size and the address bound; the array is allocated from it during field
   * initialisation, so changing it later does not resize the array.
   */
  public int maxGroups = 256;
  public CBusTriggerGroup[] groups = new CBusTriggerGroup[this.maxGroups];
  /**
   * Non-null groups as counted by the last sync; groups added afterwards are not included until
   * sync runs again.
   */
  public int groupCount;
  /**
   * Counts only groups made through getOrCreateGroup, not those created in handleAddress,
   * handleResponse or by calling createGroup directly.
   */
  public int createdGroups;
  /**
   * Zero until beginLearn runs, so the Learning and LearnGroup hooks treat any session as expired
   * from the start.
   */
  public long learnStartTime = 0L;

  public boolean pending = false;
  public int selectedGroup;
  public int retryCount;
  public static TagDBDynamics tagDb = null;

  /**
   * The hook rebuilds the value from the array each time it runs, so it reflects the current
   * groups, e.g. "0,5,17".
   */
  public StringParameter groupsAttribute = new StringParameter("Groups", "List of groups in this application", 2, 8, new ParameterMethod()
  {
    @Override
    public final void start()
    {
      CBusTriggerControlApplication.this.groupsAttribute.value = CBusTriggerControlApplication.this.getGroupList();
    }
  }
  , "");

  public IntegerParameter freeGroupAttribute = null;

  public BooleanParameter learningAttribute = null;

  public IntegerParameter learnGroupAttribute = null;

  public static void setTagDb(TagDBDynamics paramTagDBDynamics)
  {
    tagDb = paramTagDBDynamics;
  }

  public CBusTriggerControlApplication(CBusNetwork paramCBusNetwork, int paramInt, String paramString1, String paramString2)
  {
    super(paramCBusNetwork, paramInt, paramString1, paramString2);

    this.parameters.addParameter(this.groupsAttribute);

    this.freeGroupAttribute = new IntegerParameter("FreeGroup", "The next free group address in this application", 2, 8, new ParameterMethod()
    {
      @Override
      public final void start()
      {
        // Stores the lowest empty address; if all 256 slots are filled it returns without writing,
        // so the previous value stays.
        for (int i = 0; i < CBusTriggerControlApplication.this.maxGroups; ++i)
          if (CBusTriggerControlApplication.this.groups[i] == null)
          {
            CBusTriggerControlApplication.this.freeGroupAttribute.value = i;

            return;
          }
      }
    }
    , 0, 0, this.maxGroups);

    this.parameters.addParameter(this.freeGroupAttribute);

    this.learningAttribute = new BooleanParameter("Learning", "The state of learning in this application", 2, 8, new ParameterMethod()
    {
      @Override
      public final void start()
      {
        // learning is considered over after ten minutes
        long l;
        if ((l = System.currentTimeMillis()) - CBusTriggerControlApplication.this.learnStartTime > 600000L)
        {
          CBusTriggerControlApplication.this.learningAttribute.value = false;
        }
      }
    }
    , false);

    this.parameters.addParameter(this.learningAttribute);

    this.learnGroupAttribute = new IntegerParameter("LearnGroup", "The group currently involved in learning", 2, 8, new ParameterMethod()
    {
      @Override
      public final void start()
      {
        long l;
        // Same ten-minute expiry as Learning, here resetting the group to 255, its initial value.
        if ((l = System.currentTimeMillis()) - CBusTriggerControlApplication.this.learnStartTime > 600000L)
        {
          CBusTriggerControlApplication.this.learnGroupAttribute.value = 255;
        }
      }
    }
    , 255, 0, this.maxGroups);

    this.parameters.addParameter(this.learnGroupAttribute);
  }

  /**
   * "*" adds every existing group in address order and refuses creation. A number is range-checked
   * to 0..maxGroups-1, and a non-numeric token becomes an AddressSyntaxException. An existing
   * group is added to the list. A missing group is created, stored and added only when
   * paramBoolean is true; otherwise nothing is added.
   */
  @Override
  public final void handleAddress(String paramString1, ParsedArgs paramObjectList, boolean paramBoolean, String paramString2)
    throws AddressParseException
  {
    if (paramString1.equals("*"))
    {
      if (paramBoolean)
      {
        throw new CanNotCreateException();
      }

      for (int j = 0; j < this.maxGroups; ++j)
      {
        if (this.groups[j] != null)
        {
          paramObjectList.add(this.groups[j]);
        }

      }

    }
    else
    {
      int i = 0;
      try
      {
        i = AddressResolver.parseNumberInRange(paramString1, 0, this.maxGroups - 1);
      }
      catch (NumberFormatException localNumberFormatException)
      {
        throw new AddressSyntaxException("Invalid trigger group address");
      }

      if (this.groups[i] != null)
      {
        paramObjectList.add(this.groups[i]);
        return;
      }
      if (!(paramBoolean))
      {
        return;
      }

      CBusTriggerGroup localCBusTriggerGroup = (paramString2 != null) ? new CBusTriggerGroup(i, this)
        : new CBusTriggerGroup(i, this);

      this.groups[i] = localCBusTriggerGroup;

      paramObjectList.add(localCBusTriggerGroup);
    }
  }

  /**
   * Recounts the groups, sets state 3 and always reports success.
   */
  @Override
  public final boolean sync()
  {
    setState(3);
    this.groupCount = 0;
    for (int i = 0; i < this.maxGroups; ++i)
      if (this.groups[i] != null)
        this.groupCount += 1;

    return true;
  }

  @Override
  public final void close()
  {
    setState(4);
  }

  @Override
  public final void markFailed()
  {
    setState(2);
  }

  /**
   * paramInt must be 0..255, or the array access throws. The created counter is bumped only if the
   * slot is filled after createGroup, so a refused creation is not counted.
   */
  public final ApplicationHandler getOrCreateGroup(int paramInt)
  {
    if (this.groups[paramInt] == null)
    {
      if (this.network.reportNewObjects)
      {
        Log.logEvent(3, 830, this.settings, "new trigger group: address=" + Integer.toString(paramInt) + " not defined for this application.");
      }

      createGroup(paramInt);

      if (this.groups[paramInt] != null)
      {
        incrementCreated();
      }

    }

    if (this.groups[paramInt] != null)
    {
      return this.groups[paramInt]; }
    return null;
  }

  /**
   * Bounds-checked lookup: an address such as -1 or 256 gives null instead of throwing.
   */
  @Override
  public final ApplicationHandler getItem(int paramInt)
  {
    ApplicationHandler localApplicationHandler = null;

    if ((paramInt >= 0) && (paramInt < this.maxGroups))
    {
      localApplicationHandler = this.groups[paramInt];
    }

    return localApplicationHandler;
  }

  public final CBusTriggerGroup findGroup(int paramInt)
  {
    CBusTriggerGroup localCBusTriggerGroup = null;

    if ((paramInt >= 0) && (paramInt < this.maxGroups))
    {
      localCBusTriggerGroup = this.groups[paramInt];
    }

    return localCBusTriggerGroup;
  }

  /**
   * Cached value from the last sync, not a live count.
   */
  @Override
  public final int groupCount()
  {
    return this.groupCount;
  }

  /**
   * Synchronized, so two callers of this method cannot both see an empty slot and install
   * different groups at one address. An occupied slot, or an address outside 0..255, returns
   * false.
   */
  public final synchronized boolean createGroup(int paramInt)
  {
    if ((paramInt >= 0) && (paramInt <= 255))
    {
      if (this.groups[paramInt] == null)
      {
        this.groups[paramInt] = new CBusTriggerGroup(paramInt, this);

        return true; }
    }
    return false;
  }

  /**
   * Master learn dispatch. Codes 1 (relay) and 2 (dimmer) start a session, and 128 to 131 end it
   * as cancel, relay, dimmer or area. Any other code returns false and changes nothing. paramInt2
   * is the group and paramInt3 the source unit.
   */
  public final boolean learn(int paramInt1, int paramInt2, int paramInt3, CommandContext2 paramCommandContext2)
  {
    boolean bool = true;
    switch (paramInt1)
    {
    case 130:
      endLearn(paramInt1, paramInt2, "dimmer", paramInt3, true, paramCommandContext2);

      break;
    case 2:
      beginLearn(paramInt2, "dimmer", paramInt3, true, paramCommandContext2);

      break;
    case 129:
      endLearn(paramInt1, paramInt2, "relay", paramInt3, true, paramCommandContext2);

      break;
    case 1:
      beginLearn(paramInt2, "relay", paramInt3, true, paramCommandContext2);

      break;
    case 131:
      endLearn(paramInt1, paramInt2, "area", paramInt3, true, paramCommandContext2);

      break;
    case 128:
      endLearn(paramInt1, paramInt2, "cancel", paramInt3, true, paramCommandContext2);

      break;
    default:
      bool = false;
    }

    return bool;
  }

  /**
   * Same dispatch as learn, but the log line has no master prefix.
   */
  public final boolean stopLearnCommand(int paramInt1, int paramInt2, int paramInt3, CommandContext2 paramCommandContext2)
  {
    boolean bool = true;
    switch (paramInt1)
    {
    case 130:
      endLearn(paramInt1, paramInt2, "dimmer", paramInt3, false, paramCommandContext2);

      break;
    case 2:
      beginLearn(paramInt2, "dimmer", paramInt3, false, paramCommandContext2);

      break;
    case 129:
      endLearn(paramInt1, paramInt2, "relay", paramInt3, false, paramCommandContext2);

      break;
    case 1:
      beginLearn(paramInt2, "relay", paramInt3, false, paramCommandContext2);

      break;
    case 131:
      endLearn(paramInt1, paramInt2, "area", paramInt3, false, paramCommandContext2);

      break;
    case 128:
      endLearn(paramInt1, paramInt2, "cancel", paramInt3, false, paramCommandContext2);

      break;
    default:
      bool = false;
    }

    return bool;
  }

  /**
   * The group comes from characters 6 to 8 of the text, so at least eight characters are needed;
   * shorter text is only logged. Codes other than the six handled ones are ignored without a log
   * entry.
   */
  public final void handleLearnCommand(int paramInt1, String paramString, int paramInt2, CommandContext2 paramCommandContext2)
  {
    if (paramString.length() >= 8)
    {
      int i = PendingCommand.setSessionId(paramString.substring(6, 8));

      switch (paramInt1)
      {
      case 130:
        endLearn(paramInt1, i, "dimmer", paramInt2, false, paramCommandContext2);

        break;
      case 2:
        beginLearn(i, "dimmer", paramInt2, false, paramCommandContext2);

        break;
      case 129:
        endLearn(paramInt1, i, "relay", paramInt2, false, paramCommandContext2);

        break;
      case 1:
        beginLearn(i, "relay", paramInt2, false, paramCommandContext2);

        break;
      case 131:
        endLearn(paramInt1, i, "area", paramInt2, false, paramCommandContext2);

        break;
      case 128:
        endLearn(paramInt1, i, "cancel", paramInt2, false, paramCommandContext2);
      }

    }
    else
    {
      Log.logEvent(5, 786, this.settings, "Unknown learn command: " + paramString);
    }
  }

  /**
   * Stamps learnStartTime, which the parameter hooks treat as live for ten minutes. It then
   * publishes Learning=true and the group, and suppresses sync until endLearn resumes it. The
   * source unit is looked up only to name it in the log.
   */
  private void beginLearn(int paramInt1, String paramString, int paramInt2, boolean paramBoolean, CommandContext2 paramCommandContext2)
  {
    this.learnStartTime = System.currentTimeMillis();

    this.learningAttribute.value = true;

    this.learnGroupAttribute.value = paramInt1;

    if (this.network != null)
    {
      this.network.suppressSync();
    }

    CBusUnit localCBusUnit = this.network.getOrScanUnit(paramInt2, true);

    String str = "";

    if (paramBoolean)
    {
      str = "master ";
    }

    str = str + "learn started type=" + paramString + " group=" + Integer.toString(paramInt1);

    if (localCBusUnit != null)
    {
      str = str + " sourceunit=" + localCBusUnit.settings.getName();
    }

    if (paramCommandContext2 != null)
    {
      str = str + paramCommandContext2.toLogString();
    }

    Log.logEvent(5, 786, this.settings, str);
  }

  /**
   * Code 128 (cancel) always resumes sync. Other codes resume it only when learn-update is not
   * "yes", compared case-insensitively. With the default "yes", sync stays suppressed here and one
   * thread waiting on this object's monitor is woken instead.
   */
  private void endLearn(int paramInt1, int paramInt2, String paramString, int paramInt3, boolean paramBoolean, CommandContext2 paramCommandContext2)
  {
    this.learningAttribute.value = false;

    this.learnGroupAttribute.value = paramInt2;

    CBusUnit localCBusUnit = this.network.getOrScanUnit(paramInt3, true);

    String str = "";

    if (paramBoolean)
    {
      str = "master ";
    }

    str = str + "learn ended type=" + paramString + " group=" + Integer.toString(paramInt2);

    if (localCBusUnit != null)
    {
      str = str + " sourceunit=" + localCBusUnit.settings.getName();
    }

    if (paramCommandContext2 != null)
    {
      str = str + paramCommandContext2.toLogString();
    }

    Log.logEvent(5, 787, this.settings, str);

    if (paramInt1 == 128)
    {
      this.network.resumeSync();
    }
    else
    {
      String str1 = getSetting("learn-update", "yes");

      if (!(str1.equalsIgnoreCase("yes")))
      {
        this.network.resumeSync();
      }
      else
      {
        wakeWaiters();
      }
    }
  }

  /**
   * Must be synchronized: notify throws IllegalMonitorStateException unless the caller holds this
   * object's monitor.
   */
  private synchronized void wakeWaiters()
  {
    notify();
  }

  @Override
  public final void onReset()
  {
    Log.logEvent(3, 701, this.settings, "state=" + getStateName());

    // Passes the reset to every existing group in address order.
    for (int i = 0; i < this.maxGroups; ++i)
    {
      if (this.groups[i] != null)
      {
        this.groups[i].onReset();
      }

    }

  }

  public final String getGroupList()
  {
    String str = "";

    for (int i = 0; i < this.maxGroups; ++i)
    {
      if (this.groups[i] != null)
      {
        str = str + Integer.toString(i) + ",";
      }

    }

    // Strips the trailing comma: groups 3 and 7 build "3,7," and return "3,7". With no groups the
    // result is an empty string.
    if (str.length() > 1)
    {
      return str.substring(0, str.length() - 1); }
    return str;
  }

  @Override
  public final int getTimeout()
  {
    return this.maxGroups;
  }

  private final void incrementCreated()
  {
    this.createdGroups += 1;
  }

  /**
   * The response is read as two-character fields, each parsed by PendingCommand.setSessionId: a
   * command k, a group l, and for event-style commands a value. Each decoded command takes the
   * next context from the cursor. An unparsable field or an unknown command returns false, but
   * commands already applied stay applied.
   */
  @Override
  public final boolean handleResponse(String paramString, int paramInt, CommandContext2[] paramArrayOfCommandContext2)
  {
    int i = paramString.length();
    int j = 0;

    CommandCursor localCommandCursor = new CommandCursor(paramArrayOfCommandContext2);

    // At least four characters must remain. A 10-character string holding two four-character
    // commands is read at offsets 0 and 4, then stops at 8 because 8 > 6.
    while (j <= i - 4)
    {
      int k = 0;
      int l = 0;
      int i1 = 0;
      try {
        k = PendingCommand.setSessionId(paramString.substring(j, j + 2));
        l = PendingCommand.setSessionId(paramString.substring(j + 2, j + 4));
      }
      catch (NumberFormatException localNumberFormatException) {
        Log.logEvent(4, 824, this.settings, "bad SAL response: " + paramString);

        return false;
      }

      if ((k & 0xE0) != 160)
      {
        if (k == 1)
        {
          // Min, max and indicator kill have no value field; their level is fixed at 0, 255 and 0,
          // and the walk advances four characters.
          i1 = 0;
          j += 4;
        }
        else if (k == 121)
        {
          i1 = 255;
          j += 4;
        }
        else if (k == 9)
        {
          i1 = 0;
          j += 4;
        }
        else
        {
          // Event-style means k & 0x17 == 2, e.g. k=2 or k=0x0A. These read a value field and
          // advance six characters; any other command aborts the whole response.
          if ((k & 0x17) != 2)
          {
            Log.logEvent(4, 824, this.settings, "unknown SAL command: " + paramString);

            return false;
          }
          try
          {
            i1 = PendingCommand.setSessionId(paramString.substring(j + 4, j + 6));

            j += 6;
          } catch (NumberFormatException | IndexOutOfBoundsException e) {
            Log.logEvent(4, 824, this.settings, "unknown response: " + paramString);

            return false;
          }
        }

        CBusTriggerGroup localCBusTriggerGroup = findGroup(l);
        if (localCBusTriggerGroup == null)
        {
          // A group seen in traffic but not defined is created on the spot so that its action is
          // still applied.
          this.groups[l] = new CBusTriggerGroup(l, this);
          localCBusTriggerGroup = findGroup(l);
          if (localCBusTriggerGroup == null) continue;
          logInfo("automatic phantom group created at address " + Integer.toString(l));

        }

        localCBusTriggerGroup.applyAction(k, i1, paramInt, localCommandCursor.next());
      }
      else
      {
        // commands 0xA0-0xBF are parsed by the base application; it returns the next offset
        j = parseLabel(paramString, k, j, paramInt, localCommandCursor.next());

        // parseLabel returns a negative offset on failure, which ends the walk with false.
        if (j < 0)
        {
          return false;
        }
      }
    }
    return true;
  }
}

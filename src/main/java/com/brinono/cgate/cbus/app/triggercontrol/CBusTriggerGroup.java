/*
 * Represents one trigger group and handles traffic in both directions. Inbound, the application
 * calls applyAction, which stores the level, sets state 3, broadcasts the action on the event bus
 * and logs it. Outbound, each send method builds one packet command, binds it to the owner's
 * network and sends it. Each requires state 3 first, except sendEvent with force. The TriggerEvent
 * and TriggerIndicatorKill exposed methods let text commands reach sendEvent and
 * sendIndicatorKill.
 */
package com.brinono.cgate.cbus.app.triggercontrol;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.StringTokenizer;

import unnamed.ApplicationHandler;
import unnamed.ApplicationHandler2;
import unnamed.CommandContext2;
import unnamed.EventBus;
import unnamed.ExposedMethod;
import unnamed.ParameterMethod;
import unnamed.AddressResolver;
import unnamed.UnravelCheckListener;
import unnamed.ValueHolder;

public class CBusTriggerGroup extends ApplicationHandler
{
  public ExposedMethod triggerEvent;
  public ExposedMethod triggerIndicatorKill;

  public CBusTriggerGroup(int paramInt, ApplicationHandler2 paramApplicationHandler2)
  {
    super(paramInt, paramApplicationHandler2);

    // Reads the action selector and then an optional force token from the tokenizer; the result is
    // true only if the packet was sent.
    this.triggerEvent = new ExposedMethod("TriggerEvent", "Send a trigger event to this trigger group", 3, new ParameterMethod()
    {
      @Override
      public final ValueHolder invoke(StringTokenizer paramStringTokenizer, UnravelCheckListener paramSessionPrinter)
        throws MethodException
      {
        int i = CBusTriggerGroup.parseSelectorFor(CBusTriggerGroup.this, paramStringTokenizer);

        boolean bool = AddressResolver.isForceToken(paramStringTokenizer);

        return new ValueHolder(CBusTriggerGroup.this.sendEvent(i, bool, paramSessionPrinter.owner));
      }
    });
    this.methods.register(this.triggerEvent);

    // Takes no arguments; any tokens passed in are left unread.
    this.triggerIndicatorKill = new ExposedMethod("TriggerIndicatorKill", "Send an indicator kill to this trigger group", 3, new ParameterMethod()
    {
      @Override
      public final ValueHolder invoke(StringTokenizer paramStringTokenizer, UnravelCheckListener paramSessionPrinter)
        throws MethodException
      {
        return new ValueHolder(CBusTriggerGroup.this.sendIndicatorKill(paramSessionPrinter.owner));
      }
    });
    this.methods.register(this.triggerIndicatorKill);

    this.settings.setNumericName(paramInt, paramApplicationHandler2, false);
  }

  /**
   * Codes 1, 121 and 9 become min, max and indicatorkill with empty value text. An event-style
   * code (k & 0x17 == 2) becomes event, with the level as the value text, and is the only case
   * that sets the broadcast flag. Any other code is labelled unknown but is still broadcast and
   * logged with its level. The level and state are set before classification, so unknown codes
   * also update the group.
   */
  public final void applyAction(int paramInt1, int paramInt2, int paramInt3, CommandContext2 paramCommandContext2)
  {
    String str1 = "";
    String str2 = "unknown";
    boolean bool = false;

    setValue(paramInt2);

    setState(3);

    if (paramInt1 == 1)
    {
      str2 = "min";
      str1 = "";
    }
    else if (paramInt1 == 121)
    {
      str2 = "max";
      str1 = "";
    }
    else if (paramInt1 == 9)
    {
      str2 = "indicatorkill";
      str1 = "";
    }
    else
    {
      if ((paramInt1 & 0x17) == 2)
      {
        str2 = "event";

        bool = true;
      }

      str1 = Integer.toString(paramInt2);
    }

    EventBus.broadcastEntry(bool, this.owner.getShortName(), str2, this.settings, str1, paramInt3, paramCommandContext2);

    String str3 = str2 + " action=" + Integer.toString(paramInt2) + " sourceUnit=" + Integer.toString(paramInt3);

    if (paramCommandContext2 != null)
    {
      str3 = str3 + paramCommandContext2.toLogString();
    }

    logWarning(str3);
  }

  /**
   * All four senders follow one pattern: refuse unless in state 3, configure with the application
   * address and this group's slot, then send. On CBusCommandException they pass the message to the
   * owner and return false.
   */
  public final boolean sendMax(CommandContext2 paramCommandContext2)
  {
    if (!isState(3))
    {
      return false;
    }
    CBusTriggerMaxCommand localCBusTriggerMaxCommand = new CBusTriggerMaxCommand(paramCommandContext2);

    localCBusTriggerMaxCommand.configure(this.owner.address, this.slot);

    localCBusTriggerMaxCommand.network = this.owner.network;
    try
    {
      localCBusTriggerMaxCommand.send();
    }
    catch (CBusCommandException localCBusCommandException) {
      this.owner.handleEvent(localCBusCommandException.getMessage(), paramCommandContext2);

      localCBusCommandException.report();

      return false;
    }
    return true;
  }

  public final boolean sendMin(CommandContext2 paramCommandContext2)
  {
    if (!isState(3))
    {
      return false;
    }
    CBusTriggerMinCommand localCBusTriggerMinCommand = new CBusTriggerMinCommand(paramCommandContext2);

    localCBusTriggerMinCommand.configure(this.owner.address, this.slot);

    localCBusTriggerMinCommand.network = this.owner.network;
    try
    {
      localCBusTriggerMinCommand.send();
    }
    catch (CBusCommandException localCBusCommandException) {
      this.owner.handleEvent(localCBusCommandException.getMessage(), paramCommandContext2);

      localCBusCommandException.report();

      return false;
    }
    return true;
  }

  public final boolean sendEvent(int paramInt, boolean paramBoolean, CommandContext2 paramCommandContext2)
  {
    // force lets the event go out even when the group is not in state 3.
    if ((!(isState(3))) && (!(paramBoolean)))
    {
      return false;
    }
    CBusTriggerEventCommand localCBusTriggerEventCommand = new CBusTriggerEventCommand(paramCommandContext2);

    localCBusTriggerEventCommand.network = this.owner.network;
    localCBusTriggerEventCommand.configure(this.owner.address, this.slot, paramInt);
    try
    {
      localCBusTriggerEventCommand.send();
    }
    catch (CBusCommandException localCBusCommandException) {
      this.owner.handleEvent(localCBusCommandException.getMessage(), paramCommandContext2);

      return false;
    }
    return true;
  }

  public final boolean sendIndicatorKill(CommandContext2 paramCommandContext2)
  {
    if (!isState(3))
    {
      return false;
    }
    CBusTriggerIndicatorKillCommand localCBusTriggerIndicatorKillCommand = new CBusTriggerIndicatorKillCommand(paramCommandContext2);

    localCBusTriggerIndicatorKillCommand.configure(this.owner.address, this.slot);

    localCBusTriggerIndicatorKillCommand.network = this.owner.network;
    try
    {
      localCBusTriggerIndicatorKillCommand.send();
    }
    catch (CBusCommandException localCBusCommandException) {
      this.owner.handleEvent(localCBusCommandException.getMessage(), paramCommandContext2);

      localCBusCommandException.report();

      return false;
    }
    return true;
  }

  /**
   * Consumes exactly one token. A numeric level is used as given; otherwise the token is looked up
   * as a level tag in the network's project, passing the group's default value. A missing network,
   * a missing project or an unknown tag all give the same Bad value error.
   */
  private int parseSelector(StringTokenizer paramStringTokenizer)
    throws MethodException
  {
    if (!(paramStringTokenizer.hasMoreTokens()))
    {
      throw new MethodParameterException("Action selector missing");
    }
    String str1 = paramStringTokenizer.nextToken();

    int i = 0;
    try
    {
      i = AddressResolver.parseLevel(str1);
    }
    catch (NumberFormatException localNumberFormatException)
    {
      // not a number: try to resolve it as a level tag of the project
      CBusNetwork localCBusNetwork;
      if ((localCBusNetwork = this.owner.network) == null)
      {
        throw new MethodParameterException("Bad value for action selector");
      }
      Project localProject = localCBusNetwork.project;

      if (localProject != null) {
        try
        {
          i = localProject.getLevel(str1, this.settings.getDefaultValue());
        }
        catch (NumberFormatException localNumberFormatException1)
        {
          throw new MethodParameterException("Bad value for action selector");
        }
      }
      else
      {
        throw new MethodParameterException("Bad value for action selector");
      }
    }

    return i;
  }

  /**
   * Static entry used by the TriggerEvent method to reach the private parser.
   */
  public static int parseSelectorFor(CBusTriggerGroup paramCBusTriggerGroup, StringTokenizer paramStringTokenizer)
    throws MethodException
  {
    return paramCBusTriggerGroup.parseSelector(paramStringTokenizer);
  }
}

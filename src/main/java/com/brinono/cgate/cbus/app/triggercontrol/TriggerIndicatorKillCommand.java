/*
 * Implements TRIGGER INDICATORKILL. It resolves one group argument, invokes TriggerIndicatorKill
 * on each matched object and sends one status response per object.
 */
package com.brinono.cgate.cbus.app.triggercontrol;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodNotFoundException;
import com.brinono.cgate.sys.expose.MethodParameterException;
import com.brinono.cgate.sys.expose.MethodSecurityException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.CBusObject2;
import unnamed.CommandArgumentException;
import unnamed.CommandContext;
import unnamed.CommandBase;
import unnamed.CommandSession;
import unnamed.ParsedArgs;
import unnamed.UnravelCheckListener;
import unnamed.ValueHolder;

public class TriggerIndicatorKillCommand extends CommandBase
{
  public TriggerIndicatorKillCommand()
  {
    this.accessControl = new AccessLevel(3);

    this.description = "Send a trigger indicator-kill command to the network";

    this.helpLines = new String[] { "syntax: TRIGGER INDICATORKILL <group>", "Sends an Indicator Kill message to the Trigger Control group.", "<group> must resolve to a CBus Trigger Control Application group." };
  }

  @Override
  public final boolean execute(CommandContext paramCommandContext, StringTokenizer paramStringTokenizer, CommandSession paramCommandSession)
  {
    ParsedArgs localObjectList;
    try
    {
      // isAuto always returns true, so true and "auto" are always passed here. An argument error
      // from either call ends the command with false before any object is touched.
      localObjectList = lookupObject(nextArg(paramStringTokenizer), paramCommandSession, "<group>", paramCommandContext, isAuto(), "auto");

      requireNoMoreTokens(paramStringTokenizer, paramCommandSession);
    }
    catch (CommandArgumentException localCommandArgumentException)
    {
      return false;
    }

    Enumeration localEnumeration = localObjectList.elements();

    while (localEnumeration.hasMoreElements())
    {
      CBusObject2 localCBusObject2 = (CBusObject2)localEnumeration.nextElement();
      try
      {
        // The tokenizer has already been checked for remaining tokens here, which suits
        // TriggerIndicatorKill because it reads no arguments.
        ValueHolder localValueHolder = localCBusObject2.invokeMethod("TriggerIndicatorKill", paramCommandContext, paramStringTokenizer, new UnravelCheckListener(paramCommandSession));

        // 200 when the packet was sent, 408 when the group refused it, e.g. when it was not in
        // state 3.
        if (localValueHolder.flagged)
        {
          paramCommandSession.sendResponse(200, localCBusObject2.settings.getName());
        }
        else
        {
          paramCommandSession.sendResponse(408, localCBusObject2.settings.getName());
        }

      }
      catch (MethodSecurityException localMethodSecurityException)
      {
        // Failures are answered per object and the loop continues. The specific exceptions map to
        // 420, 402 and 405, and any other MethodException gives 408.
        paramCommandSession.sendResponse(420, localCBusObject2.settings.getName() + " (" + localMethodSecurityException.getMessage() + ")");
      }
      catch (MethodNotFoundException localMethodNotFoundException)
      {
        paramCommandSession.sendResponse(402, localCBusObject2.settings.getName() + " (" + localMethodNotFoundException.getMessage() + ")");
      }
      catch (MethodParameterException localMethodParameterException)
      {
        paramCommandSession.sendResponse(405, localCBusObject2.settings.getName() + " (" + localMethodParameterException.getMessage() + ")");
      }
      catch (MethodException localMethodException)
      {
        paramCommandSession.sendResponse(408, localCBusObject2.settings.getName() + " (" + localMethodException.getMessage() + ")");
      }

    }

    return false;
  }

  public static boolean isAuto()
  {
    return true;
  }
}

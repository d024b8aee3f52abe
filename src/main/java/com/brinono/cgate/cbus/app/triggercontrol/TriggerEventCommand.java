/*
 * Implements TRIGGER EVENT. It resolves the object id to a list of objects and reads the selector
 * and an optional force word. It then invokes the TriggerEvent method on each object and sends one
 * status response per object.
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

public class TriggerEventCommand extends CommandBase
{
  public TriggerEventCommand()
  {
    this.accessControl = new AccessLevel(3);

    this.description = "Send a trigger event command to the network";

    this.helpLines = new String[] { "syntax: TRIGGER EVENT <object-id> <action-selector> [FORCE]", "Sends an on message to the object.", "<object-id> must resolve to a CBus Trigger Group.", "<action-selector> is a value from 0 through 255, or a level tag", "FORCE issues the message regardless of network state." };
  }

  @Override
  public final boolean execute(CommandContext paramCommandContext, StringTokenizer paramStringTokenizer, CommandSession paramCommandSession)
  {
    String str1 = null;
    boolean bool = false;
    ParsedArgs localObjectList;
    try
    {
      // Arguments are read in order; an argument error from any of these calls ends the command
      // with false before any object is touched.
      localObjectList = lookupObject(nextArg(paramStringTokenizer), paramCommandSession, "<object-id>", paramCommandContext, true, null);

      str1 = requireString(nextArg(paramStringTokenizer), paramCommandSession, "<action-selector>");

      bool = matchesOrFail(nextArg(paramStringTokenizer), paramCommandSession, "[force]", "force", true);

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
      try {
        // The selector and force flag are joined back into one text argument, e.g. "50 force". The
        // group's method splits it again: selector first, then the force token.
        String str3 = "" + str1;

        if (bool)
        {
          str3 = str3 + " force";
        }

        ValueHolder localValueHolder = localCBusObject2.invokeMethod("TriggerEvent", paramCommandContext, str3, new UnravelCheckListener(paramCommandSession));

        // flagged carries the send result: 200 when the packet was sent, 408 when it was refused,
        // e.g. a group not in state 3 without force.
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
}

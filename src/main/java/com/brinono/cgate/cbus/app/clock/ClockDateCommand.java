/*
 * Handles the date command: it reads an application object and an optional date, then calls
 * setDate on each matched clock application and sends one response line per object. Without a date
 * argument, dateStr stays null, so setDate only reports the current date. With a date, setDate
 * sets and broadcasts it, and may be given "system".
 */
package com.brinono.cgate.cbus.app.clock;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.CBusObject2;
import unnamed.CommandArgumentException;
import unnamed.CommandBase;
import unnamed.CommandContext;
import unnamed.CommandSession;
import unnamed.ParsedArgs;

public class ClockDateCommand extends CommandBase
{
    public ClockDateCommand()
    {
        accessControl = new AccessLevel(3);
        description = "Set or get the date for this network";
    }

    @Override
    public final boolean execute(CommandContext context, StringTokenizer strtok, CommandSession cs)
    {
        ParsedArgs objectList = null;
        String dateStr = null;

        String argument;
        try
        {
            argument = nextArg(strtok);
            objectList = requireObject(argument, cs, "<application>", context);
            if (strtok.hasMoreTokens())
            {
                // The date is optional, but at most one token may follow it.
                dateStr = requireString(nextArg(strtok), cs, "<date>");
            }

            requireNoMoreTokens(strtok, cs);
        }
        catch (CommandArgumentException e)
        {
            return false;
        }

        for (Enumeration e = objectList.elements(); e.hasMoreElements(); )
        {
            CBusObject2 obj = (CBusObject2) e.nextElement();
            // Objects that are not clock applications each get a 402 response naming the argument.
            if (obj instanceof CBusClockApplication)
            {
                CBusClockApplication clock = (CBusClockApplication) obj;
                try
                {
                    String date = clock.setDate(dateStr, cs.createCommandInfo());
                    cs.sendResponse(232, "Date set to: " + date);
                }
                catch (MethodParameterException mpe)
                {
                    // Bad date text gets 405 and a send failure gets 408; either way, the loop
                    // goes on with the remaining objects.
                    cs.sendResponse(405, argument + " (" + mpe.getMessage() + ")");
                }
                catch (MethodException me)
                {
                    cs.sendResponse(408, argument + " (" + me.getMessage() + ")");
                }
            }
            else
            {
                cs.sendResponse(402, argument);
            }
        }
        return false;
    }
}

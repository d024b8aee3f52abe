/*
 * Handles the console verb that raises an alarm on security applications. execute takes only an
 * address, resolves it into objects, and calls raiseAlarm on each security application. It sends
 * one reply per object and returns false on every path.
 */
package com.brinono.cgate.cbus.app.security;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.CommandSession;
import unnamed.CommandContext;
import unnamed.CommandArgumentException;
import unnamed.AccessLevel;
import unnamed.CBusObject2;
import unnamed.ParsedArgs;
import unnamed.CommandBase;

public class SecurityRaiseAlarmCommand extends CommandBase
{
    public SecurityRaiseAlarmCommand()
    {
        accessControl = new AccessLevel(3);
        description = "Raise an alarm for the security device";
        helpLines = new String[]{"syntax: SECURITY RAISE_ALARM <application>", "Raises an alarm for the security device", "<application> must resolve to a valid Security application address."};
    }

    @Override
    public final boolean execute(CommandContext context, StringTokenizer tokenizer, CommandSession session)
    {
        String address;
        ParsedArgs objects;
        try
        {
            address = nextArg(tokenizer);
            objects = requireObject(address, session, "<application>", context);
            // An address alone is the full syntax; any extra token is rejected here.
            requireNoMoreTokens(tokenizer, session);
        }
        catch (CommandArgumentException e)
        {
            // An argument failure ends the command before the loop, so no alarm is raised for a
            // malformed line.
            return false;
        }
        // An address can expand to several objects. Each is handled and answered separately, so
        // one failure does not block the others.
        Enumeration enumeration = objects.elements();
        while (enumeration.hasMoreElements())
        {
            CBusObject2 object = (CBusObject2)enumeration.nextElement();
            if ((object instanceof CBusSecurityApplication))
            {
                CBusSecurityApplication application = (CBusSecurityApplication)object;
                try
                {
                    // Each call gets its own command info from the session. raiseAlarm takes no
                    // other input.
                    application.raiseAlarm(session.createCommandInfo());
                    reportOk(session);
                }
                catch (MethodParameterException e)
                {
                    // Parameter errors are answered with 405 and other method errors with 408. The
                    // address and exception message appear in each reply.
                    session.sendResponse(405, address + " (" + e.getMessage() + ")");
                }
                catch (MethodException e)
                {
                    session.sendResponse(408, address + " (" + e.getMessage() + ")");
                }
                catch (NumberFormatException e)
                {
                    session.sendResponse(405, address + " (" + e.getMessage() + ")");
                }
            }
            else
            {
                // Objects that are not security applications get 402, and the loop carries on.
                session.sendResponse(402, address);
            }
        }
        return false;
    }
}

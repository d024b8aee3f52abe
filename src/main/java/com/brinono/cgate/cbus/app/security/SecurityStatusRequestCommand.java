/*
 * Handles the console verb that sends a status request to security applications. execute reads an
 * address and a status number, resolves the address, and calls requestStatus on each security
 * application found. It reports per object and returns false on every path.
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

public class SecurityStatusRequestCommand extends CommandBase
{
    public SecurityStatusRequestCommand()
    {
        accessControl = new AccessLevel(3);
        description = "Send a status request to the security device";
        helpLines = new String[]{"syntax: SECURITY STATUS_REQUEST <application> <status-number>", "Send a status request to the security device", "<application> must resolve to a valid Security application address.", "<status-number> is the status to request. Valid values are 1 and 2"};
    }

    @Override
    public final boolean execute(CommandContext context, StringTokenizer tokenizer, CommandSession session)
    {
        String address;
        ParsedArgs objects;
        int statusNumber;
        try
        {
            address = nextArg(tokenizer);
            objects = requireObject(address, session, "<application>", context);
            // The status number must parse as an int. The help text lists 1 and 2 as valid, but
            // this method passes any int through, and checking its range is left to requestStatus.
            statusNumber = requireInt(nextArg(tokenizer), session, "<status-number>");
            // A third token makes the command fail here, before anything is sent.
            requireNoMoreTokens(tokenizer, session);
        }
        catch (CommandArgumentException e)
        {
            // An argument failure returns before the loop, so no request goes out for a malformed
            // line.
            return false;
        }
        // An address may resolve to several objects. Each gets its own request and reply, and one
        // failure does not halt the loop.
        Enumeration enumeration = objects.elements();
        while (enumeration.hasMoreElements())
        {
            CBusObject2 object = (CBusObject2)enumeration.nextElement();
            // Anything that is not a security application is answered with 402.
            if ((object instanceof CBusSecurityApplication))
            {
                CBusSecurityApplication application = (CBusSecurityApplication)object;
                try
                {
                    application.requestStatus(statusNumber, session.createCommandInfo());
                    reportOk(session);
                }
                catch (MethodParameterException e)
                {
                    // A parameter error, such as a rejected status number, gets 405. Other method
                    // errors get 408.
                    session.sendResponse(405, address + " (" + e.getMessage() + ")");
                }
                catch (MethodException e)
                {
                    session.sendResponse(408, address + " (" + e.getMessage() + ")");
                }
                catch (NumberFormatException e)
                {
                    // A NumberFormatException also becomes 405, like a parameter error.
                    session.sendResponse(405, address + " (" + e.getMessage() + ")");
                }
            }
            else
            {
                session.sendResponse(402, address);
            }
        }
        return false;
    }
}

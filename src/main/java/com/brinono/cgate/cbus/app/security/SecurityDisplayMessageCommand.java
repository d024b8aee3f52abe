/*
 * Handles the console verb that sends display text to security applications. execute reads an
 * address and an optional message, and resolves the address into objects. It hands the same text
 * to displayMessage on each security application found. Each object gets its own response, and
 * every path returns false.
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

public class SecurityDisplayMessageCommand extends CommandBase
{
    public SecurityDisplayMessageCommand()
    {
        accessControl = new AccessLevel(3);
        description = "Send a message to display security device";
        helpLines = new String[]{"syntax: SECURITY DISPLAY_MESSAGE <application> <message>", "Send a message to display security device", "<application> must resolve to a valid Security application address.", "<message> is a valid ASCII message up to 18 characters long", "  (use \\xHH for hex values)"};
    }

    @Override
    public final boolean execute(CommandContext context, StringTokenizer tokenizer, CommandSession session)
    {
        String address;
        ParsedArgs objects;
        String str;
        try
        {
            address = nextArg(tokenizer);
            objects = requireObject(address, session, "<application>", context);
            // The message is optional. With no token left, an empty string is used instead of
            // failing as a missing argument, so the command still runs.
            if (!tokenizer.hasMoreTokens())
                str = "";
            else
                str = requireString(nextArg(tokenizer), session, "<message>");
            // This runs after the optional message too, so any token beyond the message is
            // refused.
            requireNoMoreTokens(tokenizer, session);
        }
        catch (CommandArgumentException e)
        {
            // Any argument failure stops the command before the object loop, so no application
            // sees a partial request.
            return false;
        }
        Enumeration enumeration = objects.elements();
        while (enumeration.hasMoreElements())
        {
            CBusObject2 object = (CBusObject2)enumeration.nextElement();
            // Each resolved object is checked separately. A non-security object gets 402 with the
            // typed address, and the loop goes on to the rest.
            if ((object instanceof CBusSecurityApplication))
            {
                CBusSecurityApplication application = (CBusSecurityApplication)object;
                try
                {
                    // No length or escape check happens in this method. The string is passed
                    // exactly as requireString returned it, or as the empty default.
                    application.displayMessage(str, session.createCommandInfo());
                    reportOk(session);
                }
                catch (MethodParameterException e)
                {
                    // Parameter errors get 405 and other method errors get 408. The exception
                    // message is appended in brackets after the address.
                    session.sendResponse(405, address + " (" + e.getMessage() + ")");
                }
                catch (MethodException e)
                {
                    session.sendResponse(408, address + " (" + e.getMessage() + ")");
                }
                catch (NumberFormatException e)
                {
                    // A NumberFormatException also maps to 405, the same as a parameter error.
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

/*
 * Handles the console verb that raises or drops tamper status on security applications. execute
 * reads an address and a mode word, resolves the address, and passes the word to setTamperMode on
 * each security application. It reports per object and returns false on every path.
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

public class SecurityTamperCommand extends CommandBase
{
    public SecurityTamperCommand()
    {
        accessControl = new AccessLevel(3);
        description = "Raise or drop tamper status for the security device";
        helpLines = new String[]{"syntax: SECURITY TAMPER <application> <tamper-mode>", "Raise or drop tamper status for the security device", "<application> must resolve to a valid Security application address.", "<tamper-mode> is the mode to set tamper to. Valid values are:", "\"raise\" and \"drop\""};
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
            // The mode word is read as plain text. Matching it against the help's "raise" and
            // "drop" is left to setTamperMode.
            str = requireString(nextArg(tokenizer), session, "<tamper-mode>");
            // Extra tokens after the mode are rejected, so the syntax is exactly two arguments.
            requireNoMoreTokens(tokenizer, session);
        }
        catch (CommandArgumentException e)
        {
            // Argument errors end the command before the loop, so no tamper change is sent.
            return false;
        }
        // Each resolved object is processed and answered independently, so a failure on one object
        // does not stop the rest.
        Enumeration enumeration = objects.elements();
        while (enumeration.hasMoreElements())
        {
            CBusObject2 object = (CBusObject2)enumeration.nextElement();
            if ((object instanceof CBusSecurityApplication))
            {
                CBusSecurityApplication application = (CBusSecurityApplication)object;
                try
                {
                    // An unrecognized mode word would come back from setTamperMode as an exception
                    // and be mapped to a reply code below.
                    application.setTamperMode(str, session.createCommandInfo());
                    reportOk(session);
                }
                catch (MethodParameterException e)
                {
                    // Parameter errors get 405 and other method errors get 408. The address and
                    // exception message are included in both.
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
                // Non-security objects get 402 with the typed address, and the loop continues.
                session.sendResponse(402, address);
            }
        }
        return false;
    }
}

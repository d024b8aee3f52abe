/*
 * Handles the console verb that emulates a keypad press on security applications. execute reads an
 * address and an integer key, resolves the address, and calls emulateKeypad on each security
 * application it finds. Replies are sent per object, and every path returns false.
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

public class SecurityEmulateKeypadCommand extends CommandBase
{
    public SecurityEmulateKeypadCommand()
    {
        accessControl = new AccessLevel(3);
        description = "Send a keypad press to the security device";
        helpLines = new String[]{"syntax: SECURITY EMULATE_KEYPAD <application> <key>", "Send a keypad press to the security device", "<application> must resolve to a valid Security application address.", "<key> is a valid byte value representing an ASCII character or custom code."};
    }

    @Override
    public final boolean execute(CommandContext context, StringTokenizer tokenizer, CommandSession session)
    {
        String address;
        ParsedArgs objects;
        int key;
        try
        {
            address = nextArg(tokenizer);
            objects = requireObject(address, session, "<application>", context);
            // The key must parse as an int through requireInt. A non-numeric token ends the
            // command before any application is touched.
            key = requireInt(nextArg(tokenizer), session, "<key>");
            // The syntax is exactly two arguments; a third token is rejected here.
            requireNoMoreTokens(tokenizer, session);
        }
        catch (CommandArgumentException e)
        {
            return false;
        }
        // One address may resolve to several objects. Each gets its own reply, so a failure on one
        // still lets the others receive the key press.
        Enumeration enumeration = objects.elements();
        while (enumeration.hasMoreElements())
        {
            CBusObject2 object = (CBusObject2)enumeration.nextElement();
            // Anything other than a security application is answered with 402 and skipped.
            if ((object instanceof CBusSecurityApplication))
            {
                CBusSecurityApplication application = (CBusSecurityApplication)object;
                try
                {
                    // No range is checked in this method. The int reaches emulateKeypad as parsed,
                    // along with a new command info for each call.
                    application.emulateKeypad(key, session.createCommandInfo());
                    reportOk(session);
                }
                catch (MethodParameterException e)
                {
                    // Parameter errors map to 405 and other method errors to 408. Both include the
                    // typed address and the exception text.
                    session.sendResponse(405, address + " (" + e.getMessage() + ")");
                }
                catch (MethodException e)
                {
                    session.sendResponse(408, address + " (" + e.getMessage() + ")");
                }
                catch (NumberFormatException e)
                {
                    // A NumberFormatException raised during the call is reported as 405, like a
                    // parameter error.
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

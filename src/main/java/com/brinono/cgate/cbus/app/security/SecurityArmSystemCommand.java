/*
 * Handles the console verb that arms security applications. execute reads an application address
 * and an arm-mode word, then resolves the address into one or more objects. It passes the mode
 * string to setArmMode on each resolved security application and reports per object. Every path
 * returns false.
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

public class SecurityArmSystemCommand extends CommandBase
{
    public SecurityArmSystemCommand()
    {
        accessControl = new AccessLevel(3);
        description = "Send an arm system request to the security device";
        helpLines = new String[]{"syntax: SECURITY ARM <application> <arm-mode>", "Send an arm system request to the security device", "<application> must resolve to a valid Security application address.", "<arm-mode> is the mode to arm to. Valid values are:", "\"away\", \"night\", \"day\", \"vacation\" or \"highest\""};
    }

    @Override
    public final boolean execute(CommandContext context, StringTokenizer tokenizer, CommandSession session)
    {
        String address;
        ParsedArgs objects;
        String armMode;
        try
        {
            // Parsing finishes before any application call, so a bad argument sends nothing to any
            // device. A CommandArgumentException from any helper ends the command at once.
            address = nextArg(tokenizer);
            objects = requireObject(address, session, "<application>", context);
            armMode = requireString(nextArg(tokenizer), session, "<arm-mode>");
            // Any token after the arm mode is rejected here, which makes the syntax exactly two
            // arguments.
            requireNoMoreTokens(tokenizer, session);
        }
        catch (CommandArgumentException e)
        {
            return false;
        }
        // An address can resolve to several objects. Each one is handled and answered on its own,
        // so a failure on one does not stop the rest.
        Enumeration enumeration = objects.elements();
        while (enumeration.hasMoreElements())
        {
            CBusObject2 object = (CBusObject2)enumeration.nextElement();
            if ((object instanceof CBusSecurityApplication))
            {
                CBusSecurityApplication application = (CBusSecurityApplication)object;
                try
                {
                    // The arm-mode text passes through unchanged, and checking its value is left
                    // to setArmMode. A new command info is created for each application rather
                    // than shared.
                    application.setArmMode(armMode, session.createCommandInfo());
                    reportOk(session);
                }
                catch (MethodParameterException e)
                {
                    session.sendResponse(405, address + " (" + e.getMessage() + ")");
                }
                catch (MethodException e)
                {
                    // A MethodParameterException gets 405, as a bad argument, while any other
                    // MethodException gets 408. The typed address and the exception message go
                    // into both replies.
                    session.sendResponse(408, address + " (" + e.getMessage() + ")");
                }
                catch (NumberFormatException e)
                {
                    session.sendResponse(405, address + " (" + e.getMessage() + ")");
                }
            }
            else
            {
                // Objects that are not security applications get 402 with the address as typed,
                // and the loop continues.
                session.sendResponse(402, address);
            }
        }
        return false;
    }
}

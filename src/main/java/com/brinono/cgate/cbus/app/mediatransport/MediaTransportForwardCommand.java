/*
 * Parses an application name, a group in 0-255 and an operation from a fixed set, then calls
 * fastForward on each CBusMediaTransportApplication the name resolves to. All parsing, including
 * the check for leftover tokens, finishes before any object is touched, and a
 * CommandArgumentException ends the command early. Each resolved object gets its own reply: OK on
 * success, 405 or 408 for a failed call, and 402 for an object of another type.
 */
package com.brinono.cgate.cbus.app.mediatransport;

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

public class MediaTransportForwardCommand extends CommandBase
{
    public MediaTransportForwardCommand ()
    {
        accessControl = new AccessLevel (3);
        description = "The output unit in Media Link Group is to Fast forward the current track being played";
    }

    @Override
    public final boolean execute (CommandContext context, StringTokenizer tokenizer, CommandSession session)
    {
        Object iter = null, trav = null;
        String inputApplication;
        ParsedArgs inputObject;
        int group;
        int operation;

        try
        {
            inputApplication = nextArg (tokenizer);
            inputObject = requireObject (inputApplication, session, "<application>", context);
            group = requireIntRange (nextArg (tokenizer), session,
                    "<media-link-group>", 0, 255);
            // Only the seven even values 0 through 12 are listed, so a value such as 3 is not
            // among them.
            operation = requireIntIn (nextArg (tokenizer), session,
                    "<operation>", new Integer[] {
                            0, 2, 4, 6, 8, 10, 12}, true);
            requireNoMoreTokens (tokenizer, session);
        }
        catch (CommandArgumentException ex)
        {
            // A parse failure returns at once, so no application method is called for a partly
            // parsed command.
            return false;
        }

        // Errors are caught per object, so one failing object does not stop the calls to the rest.
        for (Enumeration enumObject = inputObject.elements ();
             enumObject.hasMoreElements ();)
        {
            CBusObject2 object = (CBusObject2) enumObject.nextElement ();
            CBusMediaTransportApplication targetObject;

            if (object instanceof CBusMediaTransportApplication)
            {
                targetObject = (CBusMediaTransportApplication) object;

                try
                {
                    targetObject.fastForward (group, operation, session.createCommandInfo ());
                    reportOk (session);
                }
                catch (MethodParameterException e)
                {
                    // MethodParameterException is caught ahead of MethodException, so a parameter
                    // fault answers 405 rather than 408.
                    session.sendResponse (405, inputApplication + " (" + e.getMessage () + ")");
                }
                catch (MethodException e)
                {
                    session.sendResponse (408, inputApplication + " (" + e.getMessage () + ")");
                }
                catch (NumberFormatException e)
                {
                    session.sendResponse (405, inputApplication + " (" + e.getMessage () + ")");
                }
            }
            else
            {
                session.sendResponse (402, inputApplication);
            }
        }

        // The success and failure paths both return false.
        return false;
    }
}

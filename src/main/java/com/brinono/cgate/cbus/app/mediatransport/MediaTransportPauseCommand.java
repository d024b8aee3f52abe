/*
 * Parses an application name, a group in 0-255 and an operation that must be 0 or 255, then calls
 * pause on each CBusMediaTransportApplication the name resolves to. All parsing, including the
 * check that no tokens remain, runs before any call, and a failure returns at once. Each object
 * then gets one reply: OK, 405 or 408 depending on the call's outcome, or 402 for a different
 * object type.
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

public class MediaTransportPauseCommand extends CommandBase
{
    public MediaTransportPauseCommand()
    {
        accessControl = new AccessLevel(3);
        description = "The output unit on the Media Link Group is to suspend or resume media playback";
    }

    @Override
    public final boolean execute(CommandContext context, StringTokenizer tokenizer, CommandSession session)
    {
        Object iter = null, trav = null;
        String inputApplication;
        ParsedArgs inputObject;
        int group;
        int operation;

        try {
            inputApplication = nextArg(tokenizer);
            inputObject = requireObject(inputApplication, session, "<application>", context);
            group = requireIntRange(nextArg(tokenizer), session,
                    "<media-link-group>", 0, 255);
            // The allowed list holds just 0 and 255, the two ends of the byte range.
            operation = requireIntIn(nextArg(tokenizer), session,
                    "<operation>", new Integer[]{
                    0, 255}, true);
            // This check runs inside the try, so its failure also ends the command before the
            // loop.
            requireNoMoreTokens(tokenizer, session);
        } catch (CommandArgumentException ex) {
            return false;
        }

        for (Enumeration enumObject = inputObject.elements();
                enumObject.hasMoreElements(); ) {
            CBusObject2 object = (CBusObject2) enumObject.nextElement();
            CBusMediaTransportApplication targetObject;

            if (object instanceof CBusMediaTransportApplication) {
                targetObject = (CBusMediaTransportApplication) object;

                try {
                    targetObject.pause(group, operation, session.createCommandInfo());
                    // reportOk runs only when pause returns normally; an exception skips it.
                    reportOk(session);
                } catch (MethodParameterException e) {
                    session.sendResponse(405, inputApplication + " (" + e.getMessage() + ")");
                } catch (MethodException e) {
                    session.sendResponse(408, inputApplication + " (" + e.getMessage() + ")");
                } catch (NumberFormatException e) {
                    session.sendResponse(405, inputApplication + " (" + e.getMessage() + ")");
                }
            } else {
                session.sendResponse(402, inputApplication);
            }
        }

        // The return value is false on every path.
        return false;
    }
}

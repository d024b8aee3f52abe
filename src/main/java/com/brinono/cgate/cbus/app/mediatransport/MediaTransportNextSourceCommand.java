/*
 * Takes an application name, a group and an operation, both numbers limited to 0-255, and calls
 * nextSource on each CBusMediaTransportApplication the name resolves to. Arguments are all parsed
 * first and extra tokens are refused, so a bad command stops before any call. Each resolved object
 * then produces one reply, so a name matching several objects yields several replies.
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

public class MediaTransportNextSourceCommand extends CommandBase
{
    public MediaTransportNextSourceCommand()
    {
        accessControl = new AccessLevel(3);
        description = "Requests the output unit on the Media Link Group change to the next or previous Source";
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
            // The parsed object is enumerated below, so one name can stand for several objects.
            inputObject = requireObject(inputApplication, session, "<application>", context);
            group = requireIntRange(nextArg(tokenizer), session,
                    "<media-link-group>", 0, 255);
            operation = requireIntRange(nextArg(tokenizer), session,
                    "<operation>", 0, 255);
            requireNoMoreTokens(tokenizer, session);
        } catch (CommandArgumentException ex) {
            // Returning false before the loop means no object receives a partial request.
            return false;
        }

        for (Enumeration enumObject = inputObject.elements();
                enumObject.hasMoreElements(); ) {
            CBusObject2 object = (CBusObject2) enumObject.nextElement();
            CBusMediaTransportApplication targetObject;

            if (object instanceof CBusMediaTransportApplication) {
                targetObject = (CBusMediaTransportApplication) object;

                try {
                    // reportOk follows the call, so it is sent only when nextSource returns
                    // without throwing.
                    targetObject.nextSource(group, operation, session.createCommandInfo());
                    reportOk(session);
                } catch (MethodParameterException e) {
                    session.sendResponse(405, inputApplication + " (" + e.getMessage() + ")");
                } catch (MethodException e) {
                    session.sendResponse(408, inputApplication + " (" + e.getMessage() + ")");
                } catch (NumberFormatException e) {
                    // A NumberFormatException from the call is reported like a parameter fault,
                    // with 405.
                    session.sendResponse(405, inputApplication + " (" + e.getMessage() + ")");
                }
            } else {
                session.sendResponse(402, inputApplication);
            }
        }

        return false;
    }
}

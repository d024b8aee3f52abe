/*
 * Parses an application name, a group in 0-255 and an operation in 0-255, then calls nextTrack on
 * each CBusMediaTransportApplication found under that name. Token parsing and the no-extra-tokens
 * check all run inside one try, so any failure returns before the object loop. Replies are per
 * object: OK after a successful call, 405 or 408 after a thrown exception, and 402 when an object
 * is of another type.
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

public class MediaTransportNextTrackCommand extends CommandBase
{
    public MediaTransportNextTrackCommand()
    {
        accessControl = new AccessLevel(3);
        description = "Requests the output unit change to the next or previous Track in the Active Playlist";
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
            // The operation is passed on unchanged, so its meaning is left to nextTrack.
            operation = requireIntRange(nextArg(tokenizer), session,
                    "<operation>", 0, 255);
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
                    // session.createCommandInfo() is evaluated anew for every object in the loop.
                    targetObject.nextTrack(group, operation, session.createCommandInfo());
                    reportOk(session);
                } catch (MethodParameterException e) {
                    session.sendResponse(405, inputApplication + " (" + e.getMessage() + ")");
                } catch (MethodException e) {
                    session.sendResponse(408, inputApplication + " (" + e.getMessage() + ")");
                } catch (NumberFormatException e) {
                    session.sendResponse(405, inputApplication + " (" + e.getMessage() + ")");
                }
            } else {
                // The 402 reply names the application argument as typed, not the individual
                // object.
                session.sendResponse(402, inputApplication);
            }
        }

        // Always false, also after successful calls.
        return false;
    }
}

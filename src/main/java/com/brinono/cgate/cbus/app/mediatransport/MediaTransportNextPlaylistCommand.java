/*
 * Parses an application name, a group and an operation, both numbers in 0-255, and calls
 * nextPlaylist on each CBusMediaTransportApplication found under that name. All tokens are
 * checked, with none left over, before any object is touched. Objects of another type get a 402
 * reply, and each call gets its own OK or error reply.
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

public class MediaTransportNextPlaylistCommand extends CommandBase
{
    public MediaTransportNextPlaylistCommand()
    {
        accessControl = new AccessLevel(3);
        description = "Requests the output unit on a Media Link Group change to the next or previous Playlist in its Active Source";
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
            // Unlike the forward and pause handlers, the operation is only range-checked, so any
            // value in 0-255 reaches nextPlaylist.
            operation = requireIntRange(nextArg(tokenizer), session,
                    "<operation>", 0, 255);
            requireNoMoreTokens(tokenizer, session);
        } catch (CommandArgumentException ex) {
            // Returning here skips the loop, so no object is called when any argument fails.
            return false;
        }

        for (Enumeration enumObject = inputObject.elements();
                enumObject.hasMoreElements(); ) {
            // The cast to CBusObject2 assumes every element of the parsed argument is of that
            // type.
            CBusObject2 object = (CBusObject2) enumObject.nextElement();
            CBusMediaTransportApplication targetObject;

            if (object instanceof CBusMediaTransportApplication) {
                targetObject = (CBusMediaTransportApplication) object;

                try {
                    targetObject.nextPlaylist(group, operation, session.createCommandInfo());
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

        // The result is false whether or not any call succeeded.
        return false;
    }
}

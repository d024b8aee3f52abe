/*
 * Handles a text command that asks the output unit in a media link group to report its current
 * status. execute parses an application reference and a media link group from 0 to 255, and
 * requires that no tokens remain. It then calls requestStatus on every resolved media transport
 * application. Each object gets its own reply: OK on success, 405 for parameter or number errors,
 * 408 for other method failures, and 402 for an object of another type.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.CBusObject2;
import unnamed.CommandArgumentException;
import unnamed.CommandBase;
import unnamed.CommandContext;
import unnamed.CommandSession;
import unnamed.ParsedArgs;

public class MediaTransportStatusRequestCommand extends CommandBase {
    @Override
    public final boolean execute(CommandContext context, StringTokenizer args, CommandSession session) {
        String application = null;
        ParsedArgs applications = null;
        int mediaLinkGroup;
        {
            try {
                application = nextArg(args);
                applications = requireObject(application, session, "<application>", context);
                mediaLinkGroup = requireIntRange(nextArg(args), session, "<media-link-group>", 0, 255);
                // Extra trailing tokens fail the command here, so a stray argument stops the
                // request from reaching any application.
                requireNoMoreTokens(args, session);
            } catch (CommandArgumentException e) {
                return false;
            }
        }
        Enumeration enumeration = applications.elements();
        while (enumeration.hasMoreElements()) {
            CBusObject2 obj = (CBusObject2) enumeration.nextElement();
            if (obj instanceof CBusMediaTransportApplication) {
                CBusMediaTransportApplication cgateApplication = (CBusMediaTransportApplication) obj;
                try {
                    // createCommandInfo is called once for each object inside the loop, so the
                    // objects do not share one command info.
                    cgateApplication.requestStatus(mediaLinkGroup, session.createCommandInfo());
                    reportOk(session);
                } catch (MethodParameterException e) {
                    session.sendResponse(405, application + " (" + e.getMessage() + ")");
                } catch (MethodException e) {
                    session.sendResponse(408, application + " (" + e.getMessage() + ")");
                } catch (NumberFormatException e) {
                    session.sendResponse(405, application + " (" + e.getMessage() + ")");
                }
            } else {
                // The reply names the application text as the user typed it, not the object that
                // matched.
                session.sendResponse(402, application);
            }
        }
        return false;
    }

    public MediaTransportStatusRequestCommand() {
        super();
        accessControl = new AccessLevel(3);
        description = "The unit issuing this command is requesting the current status of the output unit in <Media Link Group>";
    }
}

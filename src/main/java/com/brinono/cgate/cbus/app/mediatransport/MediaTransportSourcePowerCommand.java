/*
 * Handles a text command that sets the power on/off state of the output unit in a media link
 * group. execute reads an application reference, a media link group and an operation byte, and
 * ends the command if any of them is missing or out of range. It then calls sourcePower on each
 * resolved object that is a media transport application. Each object gets its own reply: OK, 405
 * for parameter or number errors, 408 for other method failures, or 402 when the object is of
 * another type.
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

public class MediaTransportSourcePowerCommand extends CommandBase {
    @Override
    public final boolean execute(CommandContext context, StringTokenizer args, CommandSession session) {
        String application = null;
        ParsedArgs applications = null;
        int mediaLinkGroup;
        int state;
        {
            // Any argument failure ends the command before anything is sent, and this catch sends
            // no reply of its own.
            try {
                application = nextArg(args);
                applications = requireObject(application, session, "<application>", context);
                mediaLinkGroup = requireIntRange(nextArg(args), session, "<media-link-group>", 0, 255);
                // The operation can be any value from 0 to 255 and is passed to sourcePower
                // unchanged.
                state = requireIntRange(nextArg(args), session, "<operation>", 0, 255);
                requireNoMoreTokens(args, session);
            } catch (CommandArgumentException e) {
                return false;
            }
        }
        // A reference can resolve to several objects, and a reply is sent for each one, so one
        // command may produce several response lines.
        Enumeration enumeration = applications.elements();
        while (enumeration.hasMoreElements()) {
            CBusObject2 obj = (CBusObject2) enumeration.nextElement();
            if (obj instanceof CBusMediaTransportApplication) {
                CBusMediaTransportApplication cgateApplication = (CBusMediaTransportApplication) obj;
                try {
                    cgateApplication.sourcePower(mediaLinkGroup, state, session.createCommandInfo());
                    reportOk(session);
                } catch (MethodParameterException e) {
                    session.sendResponse(405, application + " (" + e.getMessage() + ")");
                } catch (MethodException e) {
                    session.sendResponse(408, application + " (" + e.getMessage() + ")");
                } catch (NumberFormatException e) {
                    session.sendResponse(405, application + " (" + e.getMessage() + ")");
                }
            } else {
                session.sendResponse(402, application);
            }
        }
        // execute returns false on every path, whether the calls succeed or fail.
        return false;
    }

    public MediaTransportSourcePowerCommand() {
        super();
        accessControl = new AccessLevel(3);
        description = "The output unit in <Media Link Group> has its power on/off state set";
    }
}

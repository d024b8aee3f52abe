/*
 * Handles a text command that tells the output unit on a media link group to stop playing its
 * active track. Parsing and dispatch follow the same shape as the other media transport commands.
 * An application reference and a group number from 0 to 255 are read, and any parse failure ends
 * the command. Then stop is called on each resolved media transport application, and each one gets
 * its own reply code.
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

public class MediaTransportStopCommand extends CommandBase {
    @Override
    public final boolean execute(CommandContext context, StringTokenizer args, CommandSession session) {
        String application = null;
        ParsedArgs applications = null;
        int mediaLinkGroup;
        {
            try {
                application = nextArg(args);
                applications = requireObject(application, session, "<application>", context);
                // The group number must be between 0 and 255; for example, "256" fails here and
                // nothing is sent.
                mediaLinkGroup = requireIntRange(nextArg(args), session, "<media-link-group>", 0, 255);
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
                    cgateApplication.stop(mediaLinkGroup, session.createCommandInfo());
                    reportOk(session);
                } catch (MethodParameterException e) {
                    // Parameter problems and number-format problems share code 405, while other
                    // method failures use 408. All three replies add the exception message after
                    // the application text.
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
        return false;
    }

    public MediaTransportStopCommand() {
        super();
        accessControl = new AccessLevel(3);
        description = "The output unit on the Media Link Group is to stop playing the Active Track";
    }
}

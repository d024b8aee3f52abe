/*
 * Handles a text command that sends one packet of a track name to the output unit in a media link
 * group. A name is split over up to eight packets. Each command carries which name is meant, the
 * total packet count, this packet's index, and at most 11 bytes of text. After parsing and the
 * length check, setTrackName is called on each resolved media transport application, and each
 * object gets its own reply as in the other media transport commands.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.CBusObject2;
import unnamed.CommandArgumentException;
import unnamed.CommandBase;
import unnamed.CommandContext;
import unnamed.CommandSession;
import unnamed.ParsedArgs;

public class MediaTransportTrackNameCommand extends CommandBase {
    @Override
    public final boolean execute(CommandContext context, StringTokenizer args, CommandSession session) {
        String application = null;
        ParsedArgs applications = null;
        int mediaLinkGroup;
        int nameIdentifier;
        int totalPackets;
        int packetIndex;
        String text;
        {
            try {
                application = nextArg(args);
                applications = requireObject(application, session, "<application>", context);
                mediaLinkGroup = requireIntRange(nextArg(args), session, "<media-link-group>", 0, 255);
                // Only the name identifiers 0, 1 and 2 are accepted.
                nameIdentifier = requireIntIn(nextArg(args), session, "<which-name-identification>",
                        new Integer[]{Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2)}, true);
                // The total count and the index are both limited to 0 through 7, which is a
                // three-bit range.
                totalPackets = requireIntRange(nextArg(args), session, "<total-packets>", 0, 7);
                packetIndex = requireIntRange(nextArg(args), session, "<packet-index>", 0, 7);
                try {
                    text = nextArgOrEmpty(args);
                    // The limit counts UTF-8 bytes, not characters. For example, "Hello World" is
                    // 11 bytes and passes, while ten ASCII letters plus one "é" make 12 bytes and
                    // are rejected.
                    if (text.getBytes("UTF-8").length > 11) {
                        reportBadRequestWithText(session, "Text too long. A maximum of 11 bytes is supported.");
                        return false;
                    }
                } catch (UnsupportedEncodingException e) {
                    reportBadRequestWithText(session, "Unable to determine UTF-8 encoding to check text length.");
                    return false;
                }
                // The trailing-token check runs after the length check, so an over-long text is
                // reported before any extra argument is.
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
                    cgateApplication.setTrackName(mediaLinkGroup, nameIdentifier, totalPackets, packetIndex, text, session.createCommandInfo());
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
        return false;
    }

    public MediaTransportTrackNameCommand() {
        super();
        accessControl = new AccessLevel(3);
        description = "The name, in characters, of the track being played (or to be played) by the output device in <Media Link Group>";
    }
}

/*
 * Handles the refresh subcommand. It parses an application reference and an info type from 0 to
 * 63, then asks each matched short message application to refresh that service class. The session
 * gets one answer per matched object.
 */
package com.brinono.cgate.cbus.app.shortmessage;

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

public class ShortMessageRefreshCommand extends CommandBase {
    public ShortMessageRefreshCommand() {
        this.accessControl = new AccessLevel(3);
        this.description = "Transmit the information message on the given service class as soon as possible";
    }

    @Override
    public final boolean execute(CommandContext ctx, StringTokenizer st, CommandSession session) {
        String str2;
        ParsedArgs objectList;
        int infoType;
        try {
            str2 = nextArg(st);
            objectList = requireObject(str2, session, "<application>", ctx);
            infoType = requireIntRange(nextArg(st), session, "<info-type>", 0, 63);
            // Trailing tokens are rejected here, so nothing is sent unless the whole argument list
            // is valid; any argument error returns at once.
            requireNoMoreTokens(st, session);
        } catch (CommandArgumentException e) {
            return false;
        }
        Enumeration enumeration = objectList.elements();
        while (enumeration.hasMoreElements()) {
            CBusObject2 cBusObject2 = (CBusObject2) enumeration.nextElement();
            // Each object that is not a short message application gets a 402 response, and the
            // remaining objects are still processed.
            if (cBusObject2 instanceof CBusShortMessageApplication) {
                CBusShortMessageApplication cBusShortMessageApplication = (CBusShortMessageApplication) cBusObject2;
                try {
                    cBusShortMessageApplication.refreshShortMessage(infoType, session.createCommandInfo());
                    reportOk(session);
                } catch (MethodParameterException methodParameterException) {
                    session.sendResponse(405, str2 + " (" + methodParameterException.getMessage() + ")");
                } catch (MethodException methodException) {
                    session.sendResponse(408, str2 + " (" + methodException.getMessage() + ")");
                } catch (NumberFormatException numberFormatException) {
                    session.sendResponse(405, str2 + " (" + numberFormatException.getMessage() + ")");
                }
                continue;
            }
            session.sendResponse(402, str2);
        }
        // Returns false on every path; results reach the caller only through the session
        // responses.
        return false;
    }
}

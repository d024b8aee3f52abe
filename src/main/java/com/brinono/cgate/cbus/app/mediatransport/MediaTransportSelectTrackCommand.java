/*
 * Selects a numbered track on each media transport application reached through the first token.
 * execute parses the application, a media link group from 0 to 255 and a track number, and rejects
 * trailing tokens. It then loops over the resolved elements, calling selectTrack and replying once
 * for each. A CommandArgumentException during parsing ends the command before any call.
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

public class MediaTransportSelectTrackCommand extends CommandBase {
	
    public MediaTransportSelectTrackCommand() {
        super();
        accessControl = new AccessLevel(3);
        description = "The output unit on the Media Link Group is to select a numbered Source";
    }
	
    @Override
    public final boolean execute(CommandContext commandContext, StringTokenizer params, CommandSession cs) {
        Object content = null;
        ParsedArgs responseTarget = null;

        // Extract all parameters
        String strValue1;
        int ml = 0;
        int track = 0;
        try {
            strValue1 = nextArg(params);

            responseTarget = requireObject(strValue1, cs, "<application>", commandContext);
            ml = requireIntRange(nextArg(params), cs, "<media-link-group>", 0, 255);
            // The upper bound is Integer.MAX_VALUE, so this only rejects negatives. "0" and
            // "100000" pass, while "-1" fails.
            track = requireIntRange(nextArg(params), cs, "<track>", 0, Integer.MAX_VALUE);
            
            requireNoMoreTokens(params, cs);
            
        } catch (CommandArgumentException e) {
            return false;
        }

        Enumeration e = responseTarget.elements();
        while (e.hasMoreElements()) {
            content = (CBusObject2) e.nextElement();
            if (content instanceof CBusMediaTransportApplication) {
                CBusMediaTransportApplication app = (CBusMediaTransportApplication) content;
                try {
                    // A new command info is taken from the session on every iteration, so each
                    // application call gets its own. It happens before reportOk, so OK is sent
                    // only after selectTrack returns without throwing.
                    app.selectTrack(ml, track, cs.createCommandInfo());
                    reportOk(cs);
                } catch (MethodParameterException ex) {
                	cs.sendResponse(405, strValue1 + " (" + ex.getMessage() + ")");
                } catch (MethodException ex) {
                	cs.sendResponse(408, strValue1 + " (" + ex.getMessage() + ")");
                } catch (NumberFormatException ex) {
                	cs.sendResponse(405, strValue1 + " (" + ex.getMessage() + ")");
                }
            } else {
                cs.sendResponse(402, strValue1);
            }
        }

        return false;
    }

}

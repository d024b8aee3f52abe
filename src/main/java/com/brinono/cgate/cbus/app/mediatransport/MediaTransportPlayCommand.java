/*
 * Checks a play request and sends it to each media transport application found under the named
 * application object. The constructor sets the access level and help text. execute reads the
 * tokens in a fixed order: application, media link group, then it expects nothing more. Only when
 * every token passes does it walk the resolved elements and call play on each one. Every return in
 * execute is false.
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

public class MediaTransportPlayCommand extends CommandBase {
	
    public MediaTransportPlayCommand() {
        super();
        accessControl = new AccessLevel(3);
        description = "The output unit on the Media Link Group is to play Tracks from the Active Playlist";
    }
    
    @Override
    public final boolean execute(CommandContext commandContext, StringTokenizer params, CommandSession cs) {
        Object content = null;
        ParsedArgs responseTarget = null;

        // Extract all parameters
        String strValue1;
        int ml = 0;
        try {
            strValue1 = nextArg(params);

            responseTarget = requireObject(strValue1, cs, "<application>", commandContext);
            // The group must be a whole number from 0 to 255, so "12" passes while "256" or "-1"
            // make the helper throw and end the command.
            ml = requireIntRange(nextArg(params), cs, "<media-link-group>", 0, 255);
            
            requireNoMoreTokens(params, cs);
            
        } catch (CommandArgumentException e) {
            return false;
        }

        // Responses are sent per element. If the application resolves to two media transport
        // applications, two OK lines go back, and a mix of types yields a mix of OK and 402
        // replies.
        Enumeration e = responseTarget.elements();
        while (e.hasMoreElements()) {
            content = (CBusObject2) e.nextElement();
            if (content instanceof CBusMediaTransportApplication) {
                CBusMediaTransportApplication app = (CBusMediaTransportApplication) content;
                try {
                    app.play(ml, cs.createCommandInfo());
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

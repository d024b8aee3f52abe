/*
 * Asks the media transport applications under the named application object to switch to a numbered
 * source. The three tokens are read and range-checked in order: application, media link group 0 to
 * 255, source 0 to 127. Any extra token or a failed check ends the command before anything is sent
 * to an application. The loop then calls selectSource on each media transport element and replies
 * OK, 405, 408 or 402 for each.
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

public class MediaTransportSelectSourceCommand extends CommandBase {
	
    public MediaTransportSelectSourceCommand() {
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
        int source = 0;
        try {
            strValue1 = nextArg(params);

            responseTarget = requireObject(strValue1, cs, "<application>", commandContext);
            ml = requireIntRange(nextArg(params), cs, "<media-link-group>", 0, 255);
            // Sources are limited to 0 through 127, so "127" passes and "128" is rejected by the
            // helper.
            source = requireIntRange(nextArg(params), cs, "<source>", 0, 127);
            
            requireNoMoreTokens(params, cs);
            
        } catch (CommandArgumentException e) {
            return false;
        }

        // Each element needs its own reply because the resolved object may hold several
        // applications. Non-media elements produce 402 rather than being skipped silently.
        Enumeration e = responseTarget.elements();
        while (e.hasMoreElements()) {
            content = (CBusObject2) e.nextElement();
            if (content instanceof CBusMediaTransportApplication) {
                CBusMediaTransportApplication app = (CBusMediaTransportApplication) content;
                try {
                    app.selectSource(ml, source, cs.createCommandInfo());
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

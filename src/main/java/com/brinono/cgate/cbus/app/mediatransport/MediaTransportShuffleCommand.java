/*
 * Turns shuffle on or off for each media transport application under the named application object.
 * Tokens are read in a fixed order: application, media link group from 0 to 255, then an operation
 * that must be one of two values, with nothing after it. After parsing, the loop calls shuffle on
 * each matching element. It replies OK, 405, 408 or 402 per element, and every return is false.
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

public class MediaTransportShuffleCommand extends CommandBase {
	
    public MediaTransportShuffleCommand() {
        super();
        accessControl = new AccessLevel(3);
        description = "Set the SHUFFLE modifier of the Media Link Group either ON or OFF";
    }

    @Override
    public final boolean execute(CommandContext commandContext, StringTokenizer params, CommandSession cs) {
        Object content = null;
        ParsedArgs responseTarget = null;

        // Extract all parameters
        String strValue1;
        int ml = 0;
        int operation = 0;
        try {
            // Exactly two operation values pass, 0 and 255. Anything in between, such as "1" or
            // "128", is refused by requireIntIn.
            Integer[] allowedOperations = { 0, 255 };

            strValue1 = nextArg(params);

            responseTarget = requireObject(strValue1, cs, "<application>", commandContext);
            ml = requireIntRange(nextArg(params), cs, "<media-link-group>", 0, 255);
            operation = requireIntIn(nextArg(params), cs, "<operation>", allowedOperations, true);
            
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
                    app.shuffle(ml, operation, cs.createCommandInfo());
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

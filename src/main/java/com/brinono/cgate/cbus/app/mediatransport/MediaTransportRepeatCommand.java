/*
 * Reads an application name, a media link group and a repeat operation, then calls repeat on each
 * media transport application the name resolves to. Parsing comes first, and a
 * CommandArgumentException ends the command before any call is made. The loop then answers once
 * per resolved element: OK on success, 405 for parameter or number errors, 408 for other method
 * failures and 402 for elements of another type.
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

public class MediaTransportRepeatCommand extends CommandBase {
	
    public MediaTransportRepeatCommand() {
        super();
        accessControl = new AccessLevel(3);
        description = "Set the REPEAT modifier of the Media Link Group to OFF, REPEAT TRACKS or REPEAT CURRENT";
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
            strValue1 = nextArg(params);

            responseTarget = requireObject(strValue1, cs, "<application>", commandContext);
            ml = requireIntRange(nextArg(params), cs, "<media-link-group>", 0, 255);
            // The operation is only range-checked here, 0 to 255 inclusive, so any byte value
            // reaches repeat. Any narrower rule would come from repeat itself and would surface
            // through the catches below as 405 or 408.
            operation = requireIntRange(nextArg(params), cs, "<operation>", 0, 255);
            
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
                    app.repeat(ml, operation, cs.createCommandInfo());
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

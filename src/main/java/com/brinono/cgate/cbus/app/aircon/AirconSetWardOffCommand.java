/*
 * Parses an AIRCON SET_WARD_OFF line, an application and a ward, and switches that ward off on
 * each air-conditioning application the application argument resolves to. Both arguments are read,
 * and leftover tokens rejected, before the loop, so a malformed line sends nothing to any
 * application. Each resolved object then gets its own reply: OK, 405 for parameter or ward-parsing
 * errors, 408 for other method errors, or 402 when it is not an air-conditioning application.
 */
package com.brinono.cgate.cbus.app.aircon;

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

public class AirconSetWardOffCommand extends CommandBase
{
    public AirconSetWardOffCommand() {
        this.accessControl = new AccessLevel(3);
        this.description = "Switches off all plant in all of the zones of the specific ward.";
        this.helpLines = new String[] { "syntax: AIRCON SET_WARD_OFF <app-id> <ward-id>", 
                "Switches off all plant in all of the zones of the specific ward.", 
                "<application> must resolve to a valid Air-Conditioning application address.", 
                "<ward> must resolve to a valid ward address." };
    }
    
    @Override
    public final boolean execute(final CommandContext context, final StringTokenizer tokenizer, final CommandSession commandSession) {
        String application;
        ParsedArgs list;
        String ward;
        try {
            application = this.nextArg(tokenizer);
            list = this.requireObject(application, commandSession, "<application>", context);
            // The ward is kept as text and only parsed inside the loop.
            ward = this.requireString(this.nextArg(tokenizer), commandSession, "<ward>");
            // A third token makes the line invalid, so this command takes exactly two arguments.
            this.requireNoMoreTokens(tokenizer, commandSession);
        }
        catch (CommandArgumentException e) {
            return false;
        }
        // Every resolved object is tried even when an earlier one failed; an empty result sends no
        // reply.
        final Enumeration<CBusObject2> elements = list.elements();
        while (elements.hasMoreElements()) {
            final CBusObject2 obj;
            if ((obj = elements.nextElement()) instanceof CBusAirConditioningApplication) {
                final CBusAirConditioningApplication cbusAirConditioningApplication = (CBusAirConditioningApplication)obj;
                try {
                    // A ward of "3" becomes 3; "three" throws NumberFormatException and gets a 405
                    // for each element it is tried on.
                    cbusAirConditioningApplication.setWardOff(Integer.parseInt(ward), commandSession.createCommandInfo());
                    this.reportOk(commandSession);
                }
                catch (MethodParameterException e) {
                    commandSession.sendResponse(405, application + " (" + e.getMessage() + ")");
                }
                catch (MethodException e) {
                    commandSession.sendResponse(408, application + " (" + e.getMessage() + ")");
                }
                catch (NumberFormatException e) {
                    commandSession.sendResponse(405, application + " (" + e.getMessage() + ")");
                }
            }
            else {
                // the address is not an air-conditioning application
                commandSession.sendResponse(402, application);
            }
        }
        // Returns false on every path.
        return false;
    }
}

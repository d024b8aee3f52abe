/*
 * Parses an AIRCON SET_HVAC_SETBACK_LIMIT line and sets the temperature setback limit on each
 * air-conditioning application the first argument resolves to. The arguments are read in a fixed
 * order: application, ward, zone list, limit, mode, raw flag, then a check for leftover tokens,
 * and any failure ends the command before a setter runs. Replies are sent once per resolved
 * object: OK, 405, 408, or 402 for a non-air-conditioning object.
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

public class AirconSetHvacSetbackLimitCommand extends CommandBase
{
    public AirconSetHvacSetbackLimitCommand() {
        this.accessControl = new AccessLevel(3);
        this.description = "Sets the error allowed in the set temperature for the Zone. ";
        this.helpLines = new String[] { "syntax: AIRCON SET_HVAC_SETBACK_LIMIT <application> <ward> <zone-list> <limit>", 
                "          <mode> <rawlevel>", 
                "Sets the error allowed in the set temperature for the Zone. ", 
                "<application> must resolve to a valid Air-Conditioning application address.", 
                "<ward> must resolve to a valid ward address.", 
                "<zone-list> is a comma-separated list of zone addresses.", 
                "<limit> is the required setback limit.", 
                "<mode> is the required HVAC mode.", 
                "<rawlevel> is a flag which is 1 for a raw value and 0 for a temperature value." };
    }
    
    @Override
    public final boolean execute(final CommandContext context, final StringTokenizer tokenizer, final CommandSession commandSession) {
        String application;
        ParsedArgs list;
        String ward;
        String zoneList;
        int limit;
        int mode;
        boolean rawLevel;
        try {
            application = this.nextArg(tokenizer);
            // The application is resolved before the remaining tokens are read, so an unresolvable
            // address fails even when the rest of the line is valid.
            list = this.requireObject(application, commandSession, "<application>", context);
            ward = this.requireString(this.nextArg(tokenizer), commandSession, "<ward>");
            zoneList = this.requireString(this.nextArg(tokenizer), commandSession, "<zone-list>");
            // A limit of 65535 is accepted as the top of the unsigned 16-bit range; mode is held
            // to 0 to 7, which fits in three bits.
            limit = this.requireIntRange(this.nextArg(tokenizer), commandSession, "<limit>", 0, 65535);
            mode = this.requireIntRange(this.nextArg(tokenizer), commandSession, "<mode>", 0, 7);
            rawLevel = this.requireBoolean(this.nextArg(tokenizer), commandSession, "<rawlevel>");
            this.requireNoMoreTokens(tokenizer, commandSession);
        }
        catch (CommandArgumentException e) {
            return false;
        }
        // Each element is updated independently, so a thrown exception on one still lets the
        // others run.
        final Enumeration<CBusObject2> elements = list.elements();
        while (elements.hasMoreElements()) {
            final CBusObject2 obj;
            if ((obj = elements.nextElement()) instanceof CBusAirConditioningApplication) {
                final CBusAirConditioningApplication cbusAirConditioningApplication = (CBusAirConditioningApplication)obj;
                try {
                    // Parsing the ward inside the loop means a value such as "abc" is reported as
                    // a 405 once for every resolved application.
                    cbusAirConditioningApplication.setHvacSetbackLimit(Integer.parseInt(ward), zoneList, limit, mode, rawLevel, commandSession.createCommandInfo());
                    this.reportOk(commandSession);
                }
                catch (MethodParameterException e) {
                    commandSession.sendResponse(405, application + " (" + e.getMessage() + ")");
                }
                catch (MethodException e) {
                    // Errors other than parameter errors come back as 408, with the raw
                    // application token and the exception message.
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
        // Returns false whatever happened above.
        return false;
    }
}

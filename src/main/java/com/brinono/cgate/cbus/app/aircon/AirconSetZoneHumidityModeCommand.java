/*
 * Handles the AIRCON SET_ZONE_HUMIDITY_MODE command. execute reads eleven tokens in a fixed order,
 * checking each with the inherited require helpers. It then passes the values to
 * setZoneHumidityMode on every resolved object that is a CBusAirConditioningApplication. An
 * argument failure stops the command before any application is touched, while a failure during the
 * call is reported for that application as a numbered session response. execute returns false on
 * every path, so the outcome reaches the client only through those responses.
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

public class AirconSetZoneHumidityModeCommand extends CommandBase
{
    public AirconSetZoneHumidityModeCommand()
    {
        super();

        // Access level 3 is needed to run this command, and the help lines below list the
        // arguments in the same order that execute consumes them.
        accessControl = new AccessLevel(3);
        description = "Broadcast of Humidity mode and level required for a Zone or Zones.";
        helpLines = new String [] {
            "syntax: AIRCON SET_ZONE_HUMIDITY_MODE <application> <ward> <zone-list> <mode> <rawlevel>",
            "          <setbackenabled> <guardenabled> <useauxlevel> <type> <level> <auxlevel>",
            "Broadcast of Humidity mode and level required for a Zone or Zones.",
            "<application> must resolve to a valid Air-Conditioning application address.",
            "<ward> must resolve to a valid ward address.",
            "<zone-list> is a comma-separated list of zone addresses.",
	    "<mode> is the required Humidity mode.",
	    "<rawlevel> is a flag which is 1 for a raw value and 0 for a temperature value.",
	    "<setbackenabled> is a flag to enable the setback.",
	    "<guardenabled> is a flag to enable the guard.",
	    "<useauxlevel> is a flag indicating if the auxlevel is used.",
	    "<type> is the type of the Humidity plant.",
	    "<level> is the raw level or temperature value.",
	    "<auxlevel> is the auxiliary level value."};
    }

    @Override
    public final boolean execute(CommandContext commandContext, StringTokenizer strtok, CommandSession session)
    {
        String applicationAddress = null;
        String wardAddress = null;
        ParsedArgs objects = null;
        String zoneList = null;
        int mode = 0;
	boolean rawLevel = false;
	boolean setbackEnabled = false;
	boolean guardEnabled = false;
	boolean useAuxiliaryLevel = false;
	int type = 0;
	int level = 0;
	int auxiliaryLevel = 0;

        // Each require call takes the next token, so these calls must stay in the help syntax
        // order. A CommandArgumentException from any of them ends the command with no broadcast,
        // including the one from requireNoMoreTokens when extra tokens follow.
        try
        {
            applicationAddress = nextArg(strtok);
            objects = requireObject(applicationAddress, session, "<application>", commandContext);
   	    // The ward is kept as text here and only converted inside the loop. A non-numeric ward
   	    // therefore passes argument checking and is reported later as a 405 for each application.
   	    wardAddress = requireString(nextArg(strtok), session, "<ward>");
   	    zoneList = requireString(nextArg(strtok), session, "<zone-list>");
   	    mode = requireInt(nextArg(strtok), session, "<mode>");
   	    rawLevel = requireBoolean(nextArg(strtok), session, "<rawlevel>");
   	    setbackEnabled = requireBoolean(nextArg(strtok), session, "<setbackenabled>");
   	    guardEnabled = requireBoolean(nextArg(strtok), session, "<guardenabled>");
   	    useAuxiliaryLevel = requireBoolean(nextArg(strtok), session, "<useauxlevel>");
   	    type = requireInt(nextArg(strtok), session, "<type>");
   	    level = requireIntRange(nextArg(strtok), session, "<level>", 0, 65535);
   	    auxiliaryLevel = requireIntRange(nextArg(strtok), session, "<auxlevel>", 0, 255);
            requireNoMoreTokens(strtok, session);
        }
        catch (CommandArgumentException e)
        {
            return false;
        }
        // The application address may resolve to several objects, and each one gets its own
        // response, so a wildcard that matches two applications yields two OK or error lines.
        for (Enumeration e = objects.elements(); e.hasMoreElements(); )
        {
            CBusObject2 object = (CBusObject2)e.nextElement();
            if (object instanceof CBusAirConditioningApplication)
            {
                CBusAirConditioningApplication app = (CBusAirConditioningApplication)object;
                try
                {
                    // Integer.parseInt runs again for every application: ward "12" becomes 12,
                    // while "x" throws NumberFormatException and is answered like a parameter
                    // error.
                    app.setZoneHumidityMode(Integer.parseInt(wardAddress), zoneList, mode, rawLevel, setbackEnabled, guardEnabled, useAuxiliaryLevel, type, level, auxiliaryLevel, session.createCommandInfo());
                    reportOk(session);
                }
                catch (MethodParameterException ex)
                {
                    // Parameter problems and unparseable wards both map to 405, and other
                    // MethodException failures map to 408. Each message carries the application
                    // address and the exception message in parentheses.
                    session.sendResponse(405,
                        applicationAddress + " (" + ex.getMessage() + ")");
                }
                catch (MethodException ex)
                {
                    session.sendResponse(408,
                        applicationAddress + " (" + ex.getMessage() + ")");
                }
                catch (NumberFormatException ex)
                {
                    session.sendResponse(405,
                        applicationAddress + " (" + ex.getMessage() + ")");
                }
            }
            else
            {
                // A resolved object that is not an air-conditioning application gets 402 with the
                // address, and the loop goes on to the next object.
                session.sendResponse(402,
                    applicationAddress);
            }
        }
        return false;
    }
}

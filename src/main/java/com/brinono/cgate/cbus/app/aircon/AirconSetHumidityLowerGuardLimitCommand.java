/*
 * Implements AIRCON SET_HUMIDITY_LOWER_GUARD_LIMIT. It validates the application, ward, zone list,
 * limit, mode and raw-level flag, then applies the lower guard limit through each resolved
 * air-conditioning application.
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

public class AirconSetHumidityLowerGuardLimitCommand extends CommandBase
{
	public AirconSetHumidityLowerGuardLimitCommand()
	{
		super();
		
		this.accessControl = new AccessLevel(3);
		this.description = "Sets the absolute minimum humidity allowed in the Zone.";
		
		this.helpLines = new String[]{
			"syntax: AIRCON SET_HUMIDITY_LOWER_GUARD_LIMIT <application> <ward> <zone-list> <limit>",
			"          <mode> <rawlevel>",
			"Sets the absolute minimum humidity allowed in the Zone.",
			"<application> must resolve to a valid Air-Conditioning application address.",
			"<ward> must resolve to a valid ward address.",
			"<zone-list> is a comma-separated list of zone addresses.",
			"<limit> is the required setback limit.",
			"<mode> is the required Humidity mode.",
			"<rawlevel> is a flag which is 1 for a raw value and 0 for a temperature value."
		};
	}
	
	@Override
	public final boolean execute(CommandContext context, StringTokenizer tokens, CommandSession session)
	{
		ParsedArgs list = null;
		int mode = 0;
		boolean rawLevel = false;

		try
		{
			String applicationName = nextArg(tokens);
			// The application argument can resolve to several objects, each handled in the loop
			// below.
			list = requireObject(applicationName, session, "<application>", context);
			
			String wardName = requireString(nextArg(tokens), session, "<ward>");
			// The zone list is passed on as text; splitting it into zones is left to the
			// application.
			String zoneListName = requireString(nextArg(tokens), session, "<zone-list>");
			// Limit must lie in 0..0xFFFF and mode in 0..7; out-of-range values are rejected here
			// before any application is touched.
			int limit = requireIntRange(nextArg(tokens), session, "<limit>", 0, 0xFFFF);
			mode = requireIntRange(nextArg(tokens), session, "<mode>", 0, 7);
			rawLevel = requireBoolean(nextArg(tokens), session, "<rawlevel>");

			requireNoMoreTokens(tokens, session);
		
			Enumeration elements = list.elements();
		
			while (elements.hasMoreElements())
			{
				CBusObject2 object = (CBusObject2)elements.nextElement();
				if (object instanceof CBusAirConditioningApplication)
				{
					CBusAirConditioningApplication app = (CBusAirConditioningApplication)object;

					try
					{
						// The ward is parsed once per application, so a non-numeric ward gives 405
						// for each one. MethodParameterException also maps to 405, and other
						// MethodExceptions map to 408.
						app.setHumidityLowerGuardLimit(Integer.parseInt(wardName), zoneListName, limit, mode, rawLevel, session.createCommandInfo());
						reportOk(session);	
					}
					catch (MethodParameterException mpe)
					{
						session.sendResponse(405, applicationName+" ("+mpe.getMessage()+")");
					}
					catch (MethodException me)
					{
						session.sendResponse(408, applicationName+" ("+me.getMessage()+")");
					}
					catch (NumberFormatException nfe)
					{
						session.sendResponse(405, applicationName+" ("+nfe.getMessage()+")");
					}
				}
				else
				{
					// Non-air-conditioning objects get 402 and are skipped; the remaining objects
					// still run.
					session.sendResponse(402, applicationName);
				}
			}
		
			// Always false; outcomes go back only as session responses.
			return false;
		}
		catch (CommandArgumentException cae)
		{
			return false;
		}
	}
}

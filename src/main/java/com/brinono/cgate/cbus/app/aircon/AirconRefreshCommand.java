/*
 * Implements AIRCON REFRESH: parses an application address and a ward number, then asks every
 * matching air-conditioning application to refresh that ward. It sends one response per resolved
 * object.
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

public class AirconRefreshCommand extends CommandBase
{
	public AirconRefreshCommand()
	{
		super();
		
		this.accessControl = new AccessLevel(3);
		this.description = "Send a refresh request to the air-conditioning ward";
		
		this.helpLines = new String[]{
			"syntax: AIRCON REFRESH <app-id> <ward-id>",
			"Send a refresh request to the air-conditioning ward",
			"<application> must resolve to a valid Air-Conditioning application address.",
			"<ward> must resolve to a valid Air-Conditioning ward address."
		};
	}
	
	@Override
	public final boolean execute(CommandContext context, StringTokenizer tokens, CommandSession session)
	{
		ParsedArgs list = null;

		try
		{
			String applicationName = nextArg(tokens);
			// The application argument may resolve to several objects; each is handled in turn
			// below.
			list = requireObject(applicationName, session, "<application>", context);
			
			String wardName = requireString(nextArg(tokens), session, "<ward>");

			// Extra tokens are rejected before any refresh is sent.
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
						// The ward is parsed here, once per object, so a non-numeric ward yields a
						// 405 for each application rather than failing up front.
						app.refresh(Integer.parseInt(wardName), session.createCommandInfo());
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
					// Anything resolved that is not an air-conditioning application gets 402 and
					// is skipped.
					session.sendResponse(402, applicationName);
				}
			}
	
			// Returns false on every path; results go back to the session only as responses.
			return false;
		}
		catch (CommandArgumentException cae)
		{
			return false;
		}
	}
}

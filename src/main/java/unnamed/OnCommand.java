/*
 * Handles the ON command. It resolves the object id to one or more objects, reads an optional
 * FORCE word and rejects any extra tokens. It then invokes the 'On' method on each object and
 * sends one response line per object, named from its settings.
 */
package unnamed;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodNotFoundException;
import com.brinono.cgate.sys.expose.MethodParameterException;
import com.brinono.cgate.sys.expose.MethodSecurityException;

import java.util.Enumeration;
import java.util.StringTokenizer;

public class OnCommand extends CommandBase
{
	public OnCommand()
	{
		accessControl = new AccessLevel(3);
		helpLines = new String[]
			{
				"syntax: ON <object-id> [FORCE]",
				"Sends an on message to the object.",
				"<object-id> must resolve to a CBus Group.",
				"FORCE issues the message regardless of network state."
			};
	}

	@Override
	public final boolean execute(final CommandContext ctxt, final StringTokenizer t, final CommandSession session)
	{
		int status = 0;

		final ParsedArgs res;
		boolean force;
		try
		{
			res = lookupObject(nextArg(t), session, "<object-id>", ctxt, isAutoResolve(), "auto");
			force = matchesOrFail(nextArg(t), session, "[force]", "force", true);
			requireNoMoreTokens(t, session);
		}
		catch (final CommandArgumentException e)
		{
			return false;
		}

		for (final Enumeration i = res.elements(); i.hasMoreElements();)
		{
			final CBusObject2 aobj = (CBusObject2) i.nextElement();
			
			// send the command
			String fix = "";
			if (force) fix += "force";
			try
			{
				final ValueHolder hld = aobj.invokeMethod("On", ctxt, fix, new UnravelCheckListener(session));
				// The flagged value decides the result: 200 when it is set, 408 when it is not.
				if (hld.flagged)
				{
					session.sendResponse(200, aobj.settings.getName());
				}
				else
				{
					session.sendResponse(408, aobj.settings.getName());
				}
			}
			catch (MethodSecurityException ex)
			{
				session.sendResponse(420, aobj.settings.getName() + " (" + ex.getMessage() + ")");
			}
			catch (MethodNotFoundException ex)
			{
				session.sendResponse(402, aobj.settings.getName() + " (" + ex.getMessage() + ")");
			}
			catch (MethodParameterException ex)
			{
				session.sendResponse(405, aobj.settings.getName() + " (" + ex.getMessage() + ")");
			}
			catch (MethodException ex)
			{
				session.sendResponse(408, aobj.settings.getName() + " (" + ex.getMessage() + ")");
			}
		}

		return false;
	}

	public boolean isAutoResolve()
	{
		return true;
	}
}

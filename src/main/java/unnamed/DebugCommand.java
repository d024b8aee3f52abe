/*
 * Handles the DEBUG command. It resolves one object id through lookupObject and, when the first
 * resolved object implements HasDebugStrings, sends each of that object's debug lines to the
 * session as a 300 response. Objects without debug strings produce no output.
 */
package unnamed;

import com.brinono.cgate.debug.DebugStrings;

import java.util.Iterator;
import java.util.StringTokenizer;

/** Command to produce debugging information
 */
public final class DebugCommand extends CommandBase
{
	//-------------------------------------------------------------------------
	//------------------------ public interface -------------------------------
	/** Constructor 
	 */
	public DebugCommand()
	{
		// same access level for pre-release and release builds
		if (BuildInfo.isPreRelease())
		{
			accessControl = new AccessLevel(5);
		}
		else
		{
			accessControl = new AccessLevel(5);
		}

		helpLines = new String[]
		{
			"syntax: DEBUG <object-id>",
			"Gather debugging information about an object.",
			"<object-id> must resolve to an object."
		};
	}
	
	@Override
	public final boolean execute(CommandContext inContext, StringTokenizer inLine, CommandSession inSession)
	{
		// get object to query debugging information from
		ParsedArgs resultList = null;
		try
		{
			// Any argument failure raises CommandArgumentException, which ends the command here.
			resultList = lookupObject(
					nextArg(inLine), 
					inSession, 
					"<object>", 
					inContext, 
					false, 
					null);
		}
		catch(CommandArgumentException e)
		{
			// Return from failed argument
			return false;
		}
		// get first object
		CBusObject2 item = resultList.get(0);
		// Only the first object is inspected, even if the id resolved to several.
		if (item instanceof HasDebugStrings)
		{
			HasDebugStrings object = (HasDebugStrings)item;
			// Send each debug line
			DebugStrings debugInfo = object.getDebugStrings();
			Iterator iterator = debugInfo.iterator();
			while (iterator.hasNext())
			{
				// The iterator is raw, so each element is cast to String before it is sent.
				String line = (String)iterator.next();
				inSession.sendResponse(300, line);
			}
		}
		return false;
	}
}

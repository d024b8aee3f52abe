/*
 * Implements PP END: the first token names a programming session, which is removed through
 * SessionRegistry.unregister. Success gives an OK reply, a false result gives 408, and a missing
 * name gives 400.
 */
package unnamed;

import java.util.StringTokenizer;

/** Command for ending a parameter programming session
 */
public final class ParameterProgrammingEndCommand extends TokenCommand
{
	//-------------------------------------------------------------------------
	//------------------------ public interface -------------------------------
	/** Constructor 
	 */
	public ParameterProgrammingEndCommand()
	{
		helpLines = new String[]
		{
			"syntax: PP END <prog-name>",
			"End a programming session under the given name",
			"<prog-name> is the unique name given to this programming session"
		};
		description = "End a parameter programming session";
	}

	@Override
	public final boolean execute(
		CommandContext inContext, 
		StringTokenizer inTokens, 
		CommandSession inSession)
	{
		boolean result;
		// A null tokenizer is treated as no arguments.
		if (inTokens == null)
		{
			// no arguments given
			inSession.sendResponse(400, null);
		}
		else
		{
			String id = null;
			if (inTokens.hasMoreTokens())
			{
				// Only the first token is used, and any further tokens are ignored.
				id = inTokens.nextToken();
				result = SessionRegistry.unregister(id);
				if (result)
				{
					// ok
					reportOk(inSession);
				}
				else
				{
					// unable to end session 
					inSession.sendResponse(408, "PP END failed");
				}
			}
			else
			{
				// No programming ID given
				inSession.sendResponse(400, null);
			}
		}
		return false;
	}
}

/*
 * Implements PP START. It reads a programming-session name and a lock name and registers both with
 * SessionRegistry under the context's default target. It answers OK when registration succeeds,
 * 400 when an argument is missing, and 408 when registration fails.
 */
package unnamed;

import java.util.StringTokenizer;

/** Command for starting a parameter programming session
 */
public final class PPStartCommand extends TokenCommand
{
	/** Constructor 
	 */
	public PPStartCommand()
	{
		helpLines = new String[]
		{
			"syntax: PP START <prog-name> <lock-name>",
			"Start a programming session under the given name",
			"<prog-name> is the unique name given to this programming session",
			"<lock-name> is the name of a lock taken with PP LOCK"
		};
		description = "Start a parameter programming session";
	}

	@Override
	public final boolean execute(
		CommandContext inContext, 
		StringTokenizer inTokens, 
		CommandSession inSession)
	{
		String id = null, lock = null;
		if (inTokens != null && inTokens.hasMoreTokens())
			id = inTokens.nextToken();
		if (inTokens != null && inTokens.hasMoreTokens())
			lock = inTokens.nextToken();
		// Only a missing lock name answers 400, and extra tokens are ignored. id is never null
		// beyond this check, because the lock name is read after it.
		if (lock == null)
			inSession.sendResponse(400, null);
		else if (SessionRegistry.register(id, lock, inContext.getDefaultTarget()))
			reportOk(inSession);
		else
			inSession.sendResponse(408, "PP START failed");
		return false;
	}
}

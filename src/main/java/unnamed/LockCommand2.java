/*
 * Handles the PP LOCK command. It reads a lock name and a network address, then asks LockManager
 * to take that named lock for the address, relative to the context's default target. A missing
 * token gets a bare 400 reply; the lock result gives either a 200 reply or 425 "Lock failed".
 */
package unnamed;

import java.util.StringTokenizer;

/**
 * Lock a network for parameter programming
 *
 * <pre>
 * pp lock <lock-name> <network-address>
 * </pre>
 */
public final class LockCommand2 extends TokenCommand {

{
	// This instance initializer runs for every instance and sets the description and help text
	// that showHelp and getDescription return.
	description = "Lock a network for parameter programming";
	helpLines = new String[]{"syntax: PP LOCK <lock-name> <network-address>",
							 "Get a lock for this network to allow parameter programming",
							 "<lock-name> is a name given to this lock (so it can be shared)",
							 "<network-address> is the network to lock."
				};
}

	/**
	 * Lock a network
	 */
	@Override
	public final boolean execute(CommandContext context, StringTokenizer args, CommandSession session)
	{
			// Get args
		if (args == null)
		{
			session.sendResponse(400, null);

			return FALSE_FLAG;
		}
		String lockName = null;
		String lockTarget = null;
		
		// Get vars
		if (args.hasMoreTokens())
		{
			if ((lockName=args.nextToken())!=null)
			{
				if (args.hasMoreTokens())
				{
					// Tokens after the network address are ignored.
					lockTarget=args.nextToken();
				}
				else
				{
					session.sendResponse(400, null);
					return FALSE_FLAG;
				}
			}
			else
			{
				session.sendResponse(400, null);
				return FALSE_FLAG;
			}
		}
		else
		{
			session.sendResponse(400, null);
			return FALSE_FLAG;
		}
		
		// The lock name, the context's default target and the given address are all passed on, so
		// the same name can be reused across calls.
		if (LockManager.lockName(lockName, context.getDefaultTarget(), lockTarget))
		{
			// Send OK response
			reportOk(session);
		}
		else
		{
			// Need to send error reply
			session.sendResponse(425, "Lock failed");
		}
		// The result is false on both paths; only the reply code tells the client whether the lock
		// was taken.
		return FALSE_FLAG;
	}
}

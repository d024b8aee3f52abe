/*
 * Replies 204 with no message at access level 1, ignores any arguments, and returns true.
 */
package unnamed;

import java.util.StringTokenizer;

public final class StatusCommand extends CommandBase
{
	public StatusCommand()
	{
		super();
		accessControl = new AccessLevel(1);
	}

	@Override
	public final boolean execute(CommandContext context, StringTokenizer st, CommandSession cs)
	{
		cs.sendResponse(204,null);
		return true;
	}
}

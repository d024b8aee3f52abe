package unnamed;

import java.util.StringTokenizer;

/**
 * A command that only reports that it is not supported.
 */
public final class NotSupportedCommand extends CommandBase
{	/** Construct and return an instance of a NotSupportedCommand */
	public NotSupportedCommand()
	{	super();
		this.accessControl =
				new AccessLevel(4);
	}
	
	/**
	 * Replies 600 with no text, whatever the arguments. Access level 4 is set in the constructor.
	 */
	@Override
	public final boolean execute(CommandContext ctx, StringTokenizer tokens,
											CommandSession sess)
	{	sess.sendResponse(600, null);
		return false;
	}
	
}

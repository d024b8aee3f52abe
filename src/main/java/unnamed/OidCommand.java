/*
 * Replies to the OID command with a new identifier from UuidGenerator in a 301 response, at access
 * level 3.
 */
package unnamed;

import java.util.StringTokenizer;

/**
 * Command class to generate unique object ids.
 */
public final class OidCommand extends CommandBase
{
	public OidCommand()
	{
		super();
		accessControl = new AccessLevel(3);
		helpLines = new String[]
			{
				"Syntax:  OID",
				"Generate a unique Object ID (OID or uuid)."
			};
	}

	@Override
	public final boolean execute(CommandContext context, StringTokenizer st, CommandSession cs)
	{
		// The tokenizer is never read, so extra arguments are ignored.
		String uuid = UuidGenerator.generate();
		cs.sendResponse(301,"OID="+uuid);
		return false;
	}
}

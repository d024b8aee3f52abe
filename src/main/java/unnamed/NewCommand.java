/*
 * Implements NEW. It reads the address and one optional trailing token and rejects any further
 * tokens. Both values are passed to lookupObject with creation enabled, and every object returned
 * is answered with a 200 line giving its display name.
 */
package unnamed;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * NEW: creates the object an address names, through the address resolver's creation path.
 */
public final class NewCommand extends CommandBase {

	public NewCommand() {
		accessControl = new AccessLevel(4);
		helpLines = new String[] {
			"syntax: NEW <object-id> [<type/version> | <initial-level> | area | auto]",
			"Creates the object <object-id> names, or returns it if it exists.",
			"A unit is created from <type/version>; a lighting group is a phantom",
			"at <initial-level> (0-255 or auto), an area with area, else a plain group."
		};
	}

	@Override
	public final boolean execute(CommandContext context, StringTokenizer args, CommandSession session) {
		ParsedArgs created;
		String address = nextArg(args);
		try {
			// Tokens are counted before the lookup, so a line with three or more arguments is
			// rejected before anything is created.
			String lastToken = nextArg(args);
			requireNoMoreTokens(args, session);
			created = lookupObject(address, session, "<object-id>", context, true, lastToken);
		} catch (CommandArgumentException e) {
			return (false);
		} catch (NullPointerException e) {
			// a unit named without its type/version
			reportInvalidParameterValue(session, "<object-id>", address);
			return (false);
		}
		for (Enumeration e = created.elements(); e.hasMoreElements();)
			session.sendResponse(200, ((CBusObject2) e.nextElement()).settings.getDisplayName());
		return (false);
	}
}

package unnamed;

import java.util.StringTokenizer;

/**
 * NEW: registered by CommandRegistry3; what it made is not known. It answers with its own
 * error response, 406 "NEW command error".
 */
public final class NewCommand extends CommandBase {

	public NewCommand() {
		accessControl = new AccessLevel(4);
		helpLines = new String[] {
			"syntax: NEW",
			"Not available."
		};
	}

	@Override
	public final boolean execute(CommandContext context, StringTokenizer args, CommandSession session) {
		session.sendResponse(406, "Not available");
		return (false);
	}
}

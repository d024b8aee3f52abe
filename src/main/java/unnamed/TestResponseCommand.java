/*
 * Lets a client provoke any reply. The first argument, which must lie between 100 and 999, becomes
 * the response code, and the rest of the line becomes its text.
 */
package unnamed;

import java.util.StringTokenizer;

/**
 * TEST_RESPONSE: answers with the response code and text given, so that a client can test how
 * it handles a reply. Needs access level 6.
 */
public final class TestResponseCommand extends CommandBase {

	public TestResponseCommand() {
		accessControl = new AccessLevel(6);
		helpLines = new String[] {
			"syntax: TEST_RESPONSE <response-code> [<text>]",
			"Reply with the response code <response-code> (100 to 999)",
			"and the text <text>."
		};
	}

	@Override
	public final boolean execute(CommandContext context, StringTokenizer args, CommandSession session) {
		int code;
		String text;
		try {
			// requireIntRange throws for a missing or out-of-range code. The catch sends no reply
			// of its own and only stops the command.
			code = requireIntRange(nextArg(args), session, "<response-code>", 100, 999);
		} catch (CommandArgumentException e) {
			return (false);
		}
		text = joinRemaining(args);
		session.sendResponse(code, text);
		// Every path returns false, whether or not the reply was sent.
		return (false);
	}
}

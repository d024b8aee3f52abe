/*
 * Handles LIC_RESPONSE by comparing the given response with the challenge kept in the context's
 * settings. A match raises context.handle to the vendor level and answers 211 with that level's
 * name. Otherwise it answers 420.
 */
package unnamed;

import java.util.StringTokenizer;

/**
 * LIC_RESPONSE: the answer to the session's last LIC_CHALLENGE. Only the decoded challenge
 * itself is accepted; it raises the session to the vendor access level (7), which counts as an
 * active licensed session. Each challenge is good for one answer.
 */
public final class LicenseResponseCommand extends CommandBase {
	public LicenseResponseCommand() {
		accessControl = new AccessLevel(1);

		helpLines =
			new String[] {
				"Syntax:  LIC_RESPONSE <response>" ,
				"Answer the challenge given by LIC_CHALLENGE." ,
		};
	}

	/**
	 * Like LOGIN, this also takes the command socket; CommandProcessor calls it directly.
	 */
	public static boolean execute(CommandContext context, StringTokenizer st, CommandSession session, CommandSocket socket) {
		String response = nextArg(st);
		// The stored challenge is removed only after this check, so a missing argument leaves the
		// challenge in place for a later answer.
		if (response == null) {
			reportBadRequest(session);
			return(false);
		}
		// The challenge is removed before the comparison, so a wrong answer also uses it up and a
		// new LIC_CHALLENGE is needed.
		String challenge = context.getSetting("challenge");
		if (context.settings != null)
			context.settings.remove("challenge");
		if (!TokenCodec.checkEqual(challenge, response)) {
			session.sendResponse(420, null);
			return(false);
		}
		// Only an actual raise adds to the active count; a context already at or above the level
		// answers 211 without being counted again.
		if (context.handle < AccessLevel.BRINONO_LEVEL) {
			context.handle = AccessLevel.BRINONO_LEVEL;
			// CommandSocket lowers the count again when a session at level 7 or above closes.
			CommandInterfaceServer.adjustActiveCount(1);
		}
		session.sendResponse(211, AccessLevel.levelName(context.handle));
		return(false);
	}
}

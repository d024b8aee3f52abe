/*
 * Issues a random challenge token. The raw token is stored in the command context under
 * "challenge", and only its TokenCodec encoding is sent to the client under code 234.
 */
package unnamed;

import java.util.StringTokenizer;

public final class LicenseChallengeCommand extends CommandBase {
	public LicenseChallengeCommand() {
		accessControl = new AccessLevel(1);

		helpLines =
			new String[] {

				"Syntax:  LIC_CHALLENGE" ,
				"Request a license challenge." ,

		};
	}

	@Override
	public final boolean execute(CommandContext context, StringTokenizer st, CommandSession session) {
		String challenge = TokenCodec.randomToken();

		context.setSetting("challenge", challenge);

		session.sendResponse(234, TokenCodec.encode(challenge));

		return(false);
	}
}

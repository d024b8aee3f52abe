/*
 * Subclasses start at access level 5 unless their own constructors replace accessControl.
 */
package unnamed;

/**
 * Base of the PP (parameter programming) sub-commands: a command with a
 * default access control level of 5.
 */
public class TokenCommand extends CommandBase {

	public TokenCommand() {
		// set default access control level
		accessControl = new AccessLevel(5);
	}
}

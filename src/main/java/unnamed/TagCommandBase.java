/*
 * Gives every DB command one shared reply, code 401, for an address whose project has no tag
 * database.
 */
package unnamed;

/**
 * Base of the tag database (DB*) commands.
 */
public class TagCommandBase extends CommandBase {

	/**
	 * Reply that no tag database was found for the address given.
	 */
	public static void reportNoTagDatabase(CommandSession session) {
		session.sendResponse(401, "No tag database");
	}
}

/*
 * Handles the ACCESS ADD command. The constructor sets the required access level, the description
 * and the help text. execute passes the remaining arguments straight to AccessControl.addEntry and
 * replies OK, or 408 with the exception message. logCommand writes a fixed line instead of the
 * command string, so the arguments, which can include a user password, never reach the debug log.
 */
package unnamed;

import com.brinono.cgate.access.AccessControlException;

import java.util.StringTokenizer;

/**
The access command is used to edit the access control list.
**/
public final class AccessAddCommand extends CommandBase {

	public AccessAddCommand() {
		accessControl = new AccessLevel(4);
		description = "Add an entry to the access control list";
		helpLines = new String[] {
			"Syntax:  ACCESS ADD <type> <arguments>",
			"Add an entry to the access control list",
			" <type> is \"user\", \"interface\", or \"remote\"",

			" To add a user entry:",
			"   user <username> <password> <access-level>",

			" To add an interface entry:",
			"   interface <interface-address> <access-level",
			"   where <interface address> is an hostname, IPv4 or IPv6 address",

			" To add a remote entry:",
			"   remote <remote-address> <access-level>",
			"   where <remote-ddress> is a hostname, IPv4 or IPv6 address",

			" <access-level> is one of: ",
			"   None, Connect, Monitor, Operate, Admin, Program, Debug "
		};
	}

	@Override
	public final boolean execute(CommandContext clientContext, StringTokenizer argsTokenizer, CommandSession writer) {
		try {
			AccessControl.addEntry(argsTokenizer);
			reportOk(writer);
		} catch(AccessControlException ex) {
			writer.sendResponse(408, "Add failed: " + ex.getMessage());
		}

		// Returns false whether the add worked or failed; every command in this document does the
		// same.
		return false;
	}

	@Override
	public final void logCommand(TagNode debugLog, String commandString, CommandSession writer) {
		Log.logEvent(9, 761, debugLog, "Command: ACCESS ADD [arguments hidden]");
	}
}

/*
 * Implements NET RENAME. The first argument is resolved to objects and only the first of them is
 * used. If that object is a network, its project's network manager is asked to rename it. The
 * command answers OK, or 408 with the manager's exception message.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworksException;
import com.brinono.cgate.project.Project;

import java.util.StringTokenizer;

/*
 * The net rename command gives a network of the current project a new name
 */

public final class NetRenameCommand extends CommandBase {
	public NetRenameCommand () {
		super ();
		accessControl = new AccessLevel (4);
		description = "Rename a network in the current project";
		helpLines = new String [] {
			"syntax: NET RENAME <name> <new-name>",
			"Rename a network in the current project.",
			" <name> is a valid network name.",
			" <new-name> is the new name for the network."
		};
	}
	
	@Override
	public final boolean execute (CommandContext context, StringTokenizer tok,
		CommandSession session) {
		
		ParsedArgs r = null;
		CBusObject2 o;
		CBusNetwork network;
		Project project;
		String newName;
		
		try {
			r = lookupObject (nextArg (tok), session, "<net-address>", context,
				false, null);
			// The new name is checked after the lookup, so a bad address is reported before a
			// missing new name, and extra tokens are rejected last.
			newName = requireString (nextArg (tok), session, "<new-name>");
			requireNoMoreTokens (tok, session);
		} catch (CommandArgumentException e) {
			return false;
		}
		
		// Only the first resolved object is used, so an address that matches several objects
		// renames at most one of them.
		o = r.get (0);
		if (!(o instanceof CBusNetwork)) {
			session.sendResponse (401, null);
			return false;
		}
		
		network = (CBusNetwork) o;
		
		project = network.project;
		// A network with no project, or a project without a network manager, answers 408 before
		// any rename is tried.
		if (project == null || project.networkManager == null) {
			session.sendResponse (408,
				"no network controller for this project");
			return false;
		}
		
		try {
			project.networkManager.renameNetwork (network, newName);
			reportOk (session);
		} catch (CBusNetworksException e) {
			session.sendResponse (408, e.getMessage ());
		}
		
		return false;
	}
}

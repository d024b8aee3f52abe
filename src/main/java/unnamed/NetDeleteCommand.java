/*
 * Implements NET DELETE, which removes a network from the project it belongs to. The single
 * argument is resolved to an object and checked to be a CBusNetwork. The network's project is then
 * followed to that project's network manager, which does the removal. Each missing link or failure
 * sends its own response and stops the command.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworksException;
import com.brinono.cgate.cbus.core.CBusNetworksOperatingException;
import com.brinono.cgate.project.Project;

import java.util.StringTokenizer;

/*
 * The net delete command is used to delete a network definition from the
 * current project
 */

public final class NetDeleteCommand extends CommandBase {
	public NetDeleteCommand () {
		super ();
		accessControl = new AccessLevel (4);
		description = "Delete a network definition in the current project";
		helpLines = new String [] {
			"syntax: NET DELETE <name>",
			"Delete a network definition in the current project.",
			" <name> is a valid network name."
		};
	}
	
	@Override
	public final boolean execute (CommandContext context, StringTokenizer tok,
		CommandSession session) {
		
		ParsedArgs r = null;
		CBusObject2 o;
		CBusNetwork network;
		Project project;
		CBusNetworkManager manager;
		
		try {
			// Argument errors, including extra tokens after the name, end the command without a
			// response from this method.
			r = lookupObject (nextArg (tok), session, "<net-address>", context,
				false, null);
			requireNoMoreTokens (tok, session);
		} catch (CommandArgumentException e) {
			return false;
		}
		
		// Only the first resolved object is considered; a non-network gets 401 with no message.
		o = r.get (0);
		if (!(o instanceof CBusNetwork)) {
			session.sendResponse (401, null);
			return false;
		}
		
		network = (CBusNetwork) o;
		
		// -- Determine the project this network belongs to
		project = network.project;
		if (project == null) {
			session.sendResponse (408, "no project for this network");
			return false;
		}
		
		manager = project.networkManager;
		if (manager == null) {
			session.sendResponse (408,
				"no network controller for this project");
			return false;
		}
		
		// The two failure kinds from removeNetwork give different codes: 468 with a prefixed
		// message, or 408 with the bare message.
		try {
			manager.removeNetwork (network);
			reportOk (session);
		} catch (CBusNetworksOperatingException e) {
			session.sendResponse (468,
				"Can not delete open network: " + e.getMessage ());
			return false;
		} catch (CBusNetworksException e) {
			session.sendResponse (408, e.getMessage ());
			return false;
		}
		
		return false;
	}
}

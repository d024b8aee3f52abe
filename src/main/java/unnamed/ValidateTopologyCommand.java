/*
 * Validates the topology of one named network by passing it, as a one-element array, to
 * TopologyExplorer.explore with the session and a true flag.
 */
package unnamed;

import com.brinono.cgate.cbus.topology.TopologyException;

import java.util.StringTokenizer;

public final class ValidateTopologyCommand extends CommandBase {

	//-----------------------------------------------------
	// Execute a validate topology command
	//-----------------------------------------------------
	@Override
	public final boolean execute (CommandContext client, StringTokenizer args, CommandSession out) {
		// Exactly one network name is required; any other count gives a bad request.
		if (args.countTokens () != 1) {
			reportBadRequest (out);
			return (false);
		}
		String[] networks = new String [1];
		networks [0] = args.nextToken ();
		TopologyExplorer topology = new TopologyExplorer ();
		try { topology.explore (networks, out, true); }
		catch (TopologyException fail) {
			out.sendResponse (408, fail.getMessage ());
		}
		return (false);
	}
}

/*
 * Implements the DBNETWORKPATH server command and registers itself with CommandProcessor on
 * construction. execute reads a start and an end network address and an optional COMPACT or OID
 * option. It finds the tag database from the client's default target and the start address, then
 * asks a NetworkPathFinder for the path between the two. The path goes back either as one summary
 * response or as one response per address, and finder errors become error responses rather than
 * being thrown.
 */
package unnamed;

import com.brinono.cgate.tag.PathDiscoverException;
import com.brinono.cgate.tag.TagAddressException;

import java.util.StringTokenizer;

public final class DbNetworkPathCommand extends TagCommandBase {

	//--------------------------------------------------------------------------
	// DbNetworkPathCommand constructor
	//--------------------------------------------------------------------------
	public DbNetworkPathCommand () {
			// set default access control level
		accessControl = new AccessLevel (4);
			// set up help information
		helpLines = new String [] {
			"syntax: DBNETWORKPATH <start-net-address> <end-net-address> [<option>]",
			"Determine the path between the start-net-address and the",
			"  end-net-address.",
			" <start-net-address> is the db address of the network to start from",
			" <end-net-address> is the db address of the network to end at",
			" <option> is OID or COMPACT"
		};
			// register the command
		CommandProcessor.registerCommand ("dbnetworkpath", this);
	}

	//--------------------------------------------------------------------------
	// Execute a dbnetworkpath command
	//--------------------------------------------------------------------------
	@Override
	public final boolean execute (CommandContext client, StringTokenizer args, CommandSession out) {
		// start of the path
		String startAddress;
		// end of the path
		String endAddress;
		// If true, only return a compact summary of a path
		boolean pathSummaryOnly = false;
		// loop index over the path addresses
		int values;

		// get the start DB address
		startAddress = nextArg (args);
		if (startAddress == null) {
			reportBadRequestWithText (out, "No starting network given");
			return (false);
		}

		// get the end DB address
		endAddress = nextArg (args);
		if (endAddress == null) {
			reportBadRequestWithText (out, "No ending address given");
			return (false);
		}

		// get a possible option string
		String option = nextArg (args);
		// An option other than COMPACT or OID is ignored, leaving the full address list as the
		// output.
		if (option != null) {
			// determine whether compact or OID option is picked
			if (option.equalsIgnoreCase ("compact")) {
				pathSummaryOnly = true;
			}
			else if (option.equalsIgnoreCase ("oid")) {
				pathSummaryOnly = false;
			}
		}

		TagModel db = TagDatabaseManager.findDatabase (client.getDefaultTarget (), startAddress);
		if (db == null) {
			reportNoTagDatabase (out);
			return (false);
		}

		// create a path finder object to manage the path finding
		NetworkPathFinder pathFinder = new NetworkPathFinder (db);

		try {
			// addPath runs first; the summary or the address list is then read from the same
			// finder.
			pathFinder.addPath (startAddress, endAddress);
			if (pathSummaryOnly) {
				out.sendResponse (136, pathFinder.getPathSummary ());
			}
			else {
				String [] pathList = pathFinder.getPathAddresses ();
				for (values = 0; values < pathList.length; values++) {
					out.sendResponse (137, pathList [values]);
				}
			}
		}
		catch (TagAddressException e) {
			out.sendResponse (401, e.toString ());
		}
		catch (PathDiscoverException e) {
			out.sendResponse (408, "Network path discovery failed: " + e.getMessage ());
		}
		// Every exit returns false, including success.
		return (false);
	}
}

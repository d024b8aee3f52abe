/*
 * Explores network topology. Each remaining argument is taken as one address, and the whole array
 * goes to a new TopologyExplorer, which writes its findings to the session. A TopologyException
 * becomes a 408 reply, and the command never ends the session.
 */
package unnamed;

import com.brinono.cgate.cbus.topology.TopologyException;

import java.util.StringTokenizer;

/**
 * TopologyExploreCommand implements the TOPOLOGY EXPLORE command.
 *
 */
public final class TopologyExploreCommand extends CommandBase {
	
	// Constructors
	public TopologyExploreCommand() {
		accessControl = new AccessLevel(5);
		description = "Explore the topology of a set of network connections";
		helpLines = new String[] { "syntax: TOPOLOGY EXPLORE <addresses>",
			"Explore the topology of a set of network connections",
			"<addresses> is a list of space-separated addresses in the form",
			"<type>@address;option=value;option=value",
			"  some examples are: serial@COM1 cni@192.168.1.40:10001",
			"  modem@COM2;number=55501234;username=222;password=2345",
			};
	}

	// Member Methods
	
	@Override
	public final boolean execute(CommandContext accessControl, StringTokenizer args, CommandSession out) {
		// With no arguments the count is 0, and an empty array is passed to explore.
		int count = args.countTokens();
		String addresses[] = new String[count];
		for (int i = 0; i < count; i++) {
			addresses[i] = args.nextToken();
		}
		TopologyExplorer explorer = new TopologyExplorer();
		try {
			explorer.explore(addresses, out, false);
		} catch (TopologyException exception) {
			out.sendResponse(408, exception.getMessage());
		}
		return false;
	}

}

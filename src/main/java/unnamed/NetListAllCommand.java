/*
 * Implements NET LIST_ALL. It accepts no arguments and sends one 131 line for each network that
 * ProjectManager reports across all projects, giving the network's name, project, state name and
 * interface state. A 132 line follows only when nothing was listed.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;

import java.util.Iterator;
import java.util.StringTokenizer;

/** Class implementing the NET LIST_ALL command */
public final class NetListAllCommand extends CommandBase
{
	//-------------------------------------------------------------------------
	//------------------------ public interface -------------------------------
	/** Constructor
	 */
	public NetListAllCommand()
	{
		accessControl = new AccessLevel(4);
		helpLines = new String[]
		{
			"syntax: NET LIST_ALL",
			"Return a list of networks in all loaded projects.",
		};
		description = "Return a list of networks in all loaded projects";
	}
	
	@Override
	public final boolean execute
	(
		CommandContext context, 
		StringTokenizer cmdline, 
		CommandSession session
	)
	{
		int netCount = 0;
		// A null tokenizer counts as no arguments; any token at all answers 400 before anything is
		// listed.
		if ((cmdline != null) &&
			(cmdline.hasMoreTokens()))
		{
			session.sendResponse(400, null);
			return false;
		}
		// the lines are those of NET LIST, with the project added
		for (Iterator i = ProjectManager.getAllNetworks().iterator(); i.hasNext(); )
		{
			CBusNetwork net = (CBusNetwork)i.next();
			netCount++;
			session.sendResponse(
				131,
				"network=" + net.name +
				" project=" + (net.project != null ? net.project.name : null) +
				" State=" + net.getStateName() + 
				" InterfaceState=" + net.interfaceState);
		}
		// report when no networks were listed
		if (netCount <= 0)
		{
			// netCount can only be zero or positive, so this branch runs exactly when the loop
			// found no network.
			session.sendResponse(132, "no networks found");
		}
		return false;
	}
}

/*
 * Implements NET LIST. It resolves the wildcard address against the context's default target,
 * keeps only results that are CBusNetwork instances, and sends one 131 line per network with its
 * name, state name and interface state. Extra arguments give 400, an address parse failure gives
 * 408, and a result with no networks gives 132.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.AddressParseException;

import java.util.Enumeration;
import java.util.StringTokenizer;

/** Class implementing the network list command */
public final class NetworkListCommand extends CommandBase
{
	//-------------------------------------------------------------------------
	//------------------------ public interface -------------------------------
	/** Constructor
	 */
	public NetworkListCommand()
	{
		accessControl = new AccessLevel(4);
		helpLines = new String[]
		{
			"syntax: NET LIST",
			"Return a list of networks defined in the current project.",
		};
		description = "Return a list of networks defined in the current project";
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
		// A null tokenizer counts as no arguments.
		if ((cmdline != null) &&
			(cmdline.hasMoreTokens()))
		{
			session.sendResponse(400, null);
			return false;
		}
		else
		{
			// The elements of the resolved list are not assumed to be networks; the instanceof
			// test below filters them.
			try
			{
				// list all the networks by name
				ParsedArgs obList = AddressResolver.resolve(context.getDefaultTarget(), 
					"*", false, null);
				// iterate the list
				if (obList != null)
				{
					if (obList.size() > 0)
					{
						Enumeration e = obList.elements();
						while(e.hasMoreElements())
						{
							// check object type for network
							CBusObject2 ob = (CBusObject2)e.nextElement();
							if (ob instanceof CBusNetwork)
							{
								CBusNetwork net = (CBusNetwork)ob;
								// get status information
								netCount++;
								String status = net.getStateName();
								String ifStatus = net.interfaceState;
								session.sendResponse(
									131,
									"network=" + net.name +
									" State=" + status + 
									" InterfaceState=" + ifStatus);
							}
						}
					}
				}
			}
			catch (AddressParseException ex)
			{
				// error parsing the network address
				session.sendResponse(
					408, 
					"address parse failed: " + ex.getMessage());
				// This returns before the count check, so a parse failure never also sends 132.
				return false;
			}
		}
		// report when no networks were listed
		if (netCount <= 0)
		{
			// This is also reached when resolution returned null or held no network objects.
			session.sendResponse(132, "no networks found");
		}
		return false;
	}
}

/*
 * Implements PORT IPLIST. Any extra argument is rejected with 400; otherwise every network
 * interface and each of its addresses is walked. One 127 line is sent per non-loopback address,
 * together with the interface's display name. A 128 line follows when no address qualified, and a
 * SocketException from the enumeration becomes a 408 reply.
 */
package unnamed;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.StringTokenizer;

/** Return a list of IP interfaces on this server */
public final class IpListCommand extends CommandBase
{
	//-------------------------------------------------------------------------
	//------------------------ public interface -------------------------------
	/** Constructor
	 */
	public IpListCommand()
	{
		accessControl = new AccessLevel(4);
		helpLines = new String[]
		{
			"syntax: PORT IPLIST",
			"Return a list of IP interfaces on the server.",
		};
		description = "Return a list of IP interfaces on the C-Gate server";
	}
	
	@Override
	public final boolean execute
	(
		CommandContext context, 
		StringTokenizer remainder, 
		CommandSession session
	)
	{
		// This counts addresses sent, not interfaces; an interface with two qualifying addresses
		// adds 2.
		int numInterfaces = 0;
		
		// A null tokenizer is treated like an empty argument list.
		if ((remainder != null) &&
			(remainder.hasMoreTokens()))
		{
			session.sendResponse(400, null);
		}
		else 
		{
			// attempt to enumerate network interface information
			try
			{
				// get a network interface enumeration
				Enumeration interfaces;
				interfaces = NetworkInterface.getNetworkInterfaces();
				while(interfaces.hasMoreElements())
				{
					// get the network interface
					NetworkInterface networkInterface = (NetworkInterface)interfaces.nextElement();
					String niName = networkInterface.getDisplayName();
					if (niName == null) 
					{
						// A missing display name is sent as an empty interface= value.
						niName = "";
					}
					else
					{
						niName = niName.trim();
					}
					// get the list of IP addresses for the given network interfaces
					Enumeration ips = networkInterface.getInetAddresses();
					while(ips.hasMoreElements())
					{
						InetAddress ip = (InetAddress)ips.nextElement();
						// getHostAddress gives the textual form, so IPv6 addresses appear
						// alongside IPv4 ones.
						String ipString = ip.getHostAddress();
						// don't respond with localhost, as its useless
						if (ip.isLoopbackAddress() == false)
						{
							// give out the address of the network interface
							// and the associated network interface name
							session.sendResponse(
								127,
								"address=" + ipString + " interface=" + niName);
							numInterfaces += 1;
						}
					}
				}
				if (numInterfaces == 0)
				{
					session.sendResponse(128, "no interfaces found");
				}
			}
			catch(SocketException ex) 
			{
				// The exception message is appended directly after the fixed text, with no
				// separator.
				session.sendResponse(
					408, 
					"Socket exception" + ex.getMessage());
			}
		}
		return false;
	}
}

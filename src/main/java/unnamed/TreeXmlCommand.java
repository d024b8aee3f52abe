/*
 * Handles TREEXML by resolving an address against the context's default target and optionally
 * syncing each resolved network or its units' parameters. It then writes every unit found at
 * addresses 0 to 255 as XML, between a 343 start response and a 344 end response. Argument and
 * address errors send 400 or 401 codes before any XML is written.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.sys.AddressParseException;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;

public final class TreeXmlCommand extends CommandBase {

	public TreeXmlCommand() {
		accessControl = new AccessLevel(2);
		helpLines = new String[]
		{
			"syntax: TREEXML <net-address> [withsync] [withpsync] [withqsync]"
			,"Get information about a network in XML form."
			," <net-address> is a valid network address"
			," withsync - if given causes a sync of the network before output"
			," withpsync - if givens causes a psync of the network before output"
			," withqsync - if givens causes a qsync of the network before output"
		};
	}

	@Override
	public final boolean execute(CommandContext context, StringTokenizer args, CommandSession response) {

		String arg,addr;
		boolean doSync=false;
		boolean doPSync=false;


		// The address is required. Any later token other than withsync or withpsync
		// (case-insensitive) rejects the whole request before anything is resolved.
		if ((addr=nextArg(args))==null) {
			reportBadRequest(response);
			return false;
		}

		while (args.hasMoreTokens()) {

			arg=args.nextToken();

			if (arg.equalsIgnoreCase("withsync")) {
				doSync=true;
				continue;
			}
			if (arg.equalsIgnoreCase("withpsync")) {
				doPSync=true;
				continue;
			}
			reportBadRequest(response);
			return false;
		}

		CBusObject2 r;
		ParsedArgs subList=null;
		try {
			// A parse failure, a null list or an empty list all answer 401, so no snippet is
			// started.
			subList=AddressResolver.resolve(context.getDefaultTarget(),addr,false,null);
		} catch (AddressParseException ape) {
			response.sendResponse(401,ape.getMessage());
			return false;
		}
		if (subList==null) {
			response.sendResponse(401,null);
			return false;
		}
		int count = subList.size();
		if (count<1) {
			response.sendResponse(401,null);
			return false;
		}

		// Send response Start Header

		response.sendResponse(343,"Begin XML Snippet");

		// XML goes into the session's string writer rather than straight out, and
		// flushStringWriter is called after the loop, just before the 344 line.
		PrintWriter out = new PrintWriter(response.getStringWriter());

		for (Enumeration en=subList.elements();en.hasMoreElements();) {
			r=(CBusObject2)en.nextElement();
			if (r instanceof CBusNetwork) {
				CBusNetwork n = (CBusNetwork) r;
				if (n==null) {
					response.sendResponse(401,null);
					return false;
				}
				out.print("<Network>\r\n");

				// The network sync happens before any unit is read. With withpsync, each found
				// unit's parameters are synced just before that unit is printed.
				if (doSync) {
					n.syncNetwork(null,false,-1);
				}

				// Each address from 0 to 255 is probed with getUnit, and only non-null units are
				// written; Address holds the probe index.
				for (int index = 0 ; index < 256 ; index++) {
					CBusUnit u;
					if ((u = n.getUnit(index))!=null) {
						if (doPSync) {
							u.syncParameters();
						}

						out.print(" <Unit>\r\n");
						out.print("  <Type>" + u.type + "</Type>\r\n");
						out.print("  <Version>" + u.version + "</Version>\r\n");
						out.print("  <SerialNo>" + u.getExtraInfo() + "</SerialNo>\r\n");
						out.print("  <Address>" + Integer.toString(index) + "</Address>\r\n");
						int[] appNumbers = u.applications;
						out.print("  <PartName>" + u.getShortName() + "</PartName>\r\n");
						// Only the first two application numbers are printed, so applications must
						// hold at least two entries.
						out.print("  <Application>" + Integer.toString(appNumbers[0]) + ", " + Integer.toString(appNumbers[1]) + "</Application>\r\n");
						out.print("  <Groups>" + u.describe() + "</Groups>\r\n");
						out.print("  <Voltage>" + u.getModelName() + "</Voltage>\r\n");
						out.print("  <Burden>" + toYesNo(u.supportsSlots()) + "</Burden>\r\n");
						out.print("  <Clock>" + toYesNo(u.supportsGroups()) + "</Clock>\r\n");
						out.print(" </Unit>\r\n");
					}
				}
				out.print("</Network>\r\n");
			} else {
				// Resolved objects that are not networks get a 402 with their display name, and
				// the loop continues with the rest.
				response.sendResponse(402,r.settings.getDisplayName());
			}
		}

		// Send response End Header

		response.flushStringWriter();
		response.sendResponse(344,"End XML Snippet");
		// Returns false even after a complete snippet, as it does on every error path.
		return false;
	}

	/**
	 * Maps a flag to "yes" or "no" for the Burden and Clock elements.
	 */
	private static String toYesNo(boolean tf) {
		if (tf) return "yes";
		else return "no";
	}
}

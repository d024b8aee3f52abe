/*
 * Implements GETSTATE: resolves the given address against the client's default target, calls
 * onReset on every CBusNetwork among the matched objects and then reports OK. Any status output
 * comes from onReset; this method itself sends only the errors and the final OK.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;

import java.util.Enumeration;
import java.util.StringTokenizer;

public final class GetStateCommand extends CommandBase {

	//-----------------------------------------------------
	// GetStateCommand constructor
	//-----------------------------------------------------
	public GetStateCommand () {
			// set default access control level
		accessControl = new AccessLevel (2);
			// set up help information
		helpLines = new String [] {
			"syntax: GETSTATE <network-name>",
			"Returns the status (as a series of events) for all devices",
			"on network <network-name>." };
	}

	//-----------------------------------------------------
	// Execute the get state command
	//   - report the status of each network found
	//-----------------------------------------------------
	@Override
	public final boolean execute (CommandContext client, StringTokenizer args, CommandSession out) {
		ParsedArgs nets;
		CBusObject2 val;
		String str;
			// get the address string
		str = nextArg (args);
		if (str == null) {
			reportBadRequest (out);
			return (false);
		}
			// resolve the address
		try { nets = AddressResolver.resolve (client.getDefaultTarget (), str, false, null); }
		catch (AddressSyntaxException fail) {
			out.sendResponse (400, fail.getMessage ());
			return (false);
		}
		catch (DoesNotExistException fail) {
			out.sendResponse (401, str + " (" + fail.getMessage () + ")");
			return (false);
		}
		catch (AddressParseException fail) {
			out.sendResponse (401, str + " (" + fail.getMessage () + ")");
			return (false);
		}
		// An address that resolves to nothing is reported as 401 with no text.
		if (nets.size () < 1) {
			out.sendResponse (401, null);
			return (false);
		}
			// cycle through all objects found sending status
		for (Enumeration element = nets.elements (); element.hasMoreElements ();) {
			val = (CBusObject2)element.nextElement ();
			// Matched objects that are not networks are passed over without a response.
			if ((val instanceof CBusNetwork)) ((CBusNetwork)val).onReset ();
		}
		reportOk (out);
		return (false);
	}
}

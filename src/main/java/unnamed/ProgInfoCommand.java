/*
 * Handles PP INFO by looking up a programming session by name and having it export one named
 * parameter, or "*" when none is given, to the response. Missing arguments and failures are turned
 * into numeric response codes.
 */
package unnamed;

import com.brinono.cgate.cbus.pp.PPBadParameterException;
import com.brinono.cgate.cbus.pp.PPException;

import java.util.StringTokenizer;

public final class ProgInfoCommand extends TokenCommand {

	public ProgInfoCommand() {
		description = "Return parameter information as XML";
		helpLines = new String []
		{
			"syntax: PP INFO <prog-name> [<param-name>]"
			,"Set the given parameter to the given value"
			,"<prog-name> is the name of this programming session"
			,"<param-name> is the name of the parameter to get information about."
		};
	}

	@Override
	public final boolean execute(CommandContext context, StringTokenizer args, CommandSession response) {

		if (args==null) {
			response.sendResponse(400,null);
			return false;
		}

		UnitMemoryImage prog = null;
		String progName = null;
		String paramName = null;

		if (args.hasMoreTokens()==false) {
			response.sendResponse(400,null);
			return false;
		}

		progName = args.nextToken();
		// Only the first two tokens are read, and any further tokens are ignored.
		if (args.hasMoreTokens()) paramName = args.nextToken();
		else paramName = "*";

		prog = SessionRegistry.getSession(progName);
		if (prog==null) {
			response.sendResponse(408,"Programming session not found");
			return false;
		}

		UnravelCheckListener dcl=new UnravelCheckListener(response);

		try {
			prog.exportParam(paramName,response,dcl);
		} catch (PPBadParameterException ppe) {
			response.sendResponse(460,ppe.getMessage());
			return false;
		} catch (PPException ppe) {
			response.sendResponse(408,ppe.getMessage());
			return false;
		}
		// Returns false after a successful export too, as it does on every other path.
		return false;
	}

}

/*
 * Handles RAMP. The arguments are parsed in order: an object id resolved to a set of objects, a
 * level from 0 to 255, a time string and an optional FORCE. A CommandArgumentException ends
 * execute with no further reply from it. Each resolved object then has its Ramp method invoked and
 * gets its own reply: 200 or 408 by the result flag, or 420, 402, 405 or 408 by the exception
 * type.
 */
package unnamed;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodNotFoundException;
import com.brinono.cgate.sys.expose.MethodParameterException;
import com.brinono.cgate.sys.expose.MethodSecurityException;

import java.util.Enumeration;
import java.util.StringTokenizer;

public class RampCommand extends CommandBase {

	public RampCommand() {
		accessControl = new AccessLevel(3);

		helpLines = new String[] {
			"syntax: RAMP <object-id> <ramp level> <time> [FORCE]",
			"Sends a ramp message to the specified object, ramping to the <level> in the <time>",
			"<object-id> must resolve to a CBus Group or other object that can be ramped.",
			"<level> is between 0 and 255",
			"<time> is a number of seconds follwed by 's' or a number of",
			"minutes followed by 'm'.",
			"FORCE issues the message regardless of network state."
		};
	}

	@Override
	public final boolean execute(CommandContext clientContext, StringTokenizer argsTokenizer, CommandSession writer) {

		CBusObject2 argValue;
		ParsedArgs parsedArgs = null;
		int rampLevel;
		boolean forceSendMessage;
		String timeString;

		try {
			// extract an object ID
			parsedArgs = lookupObject(nextArg(argsTokenizer), writer, "<object-id>", clientContext, isAvailable(), "auto");

			// extract an ramp level
			rampLevel = requireIntRange(nextArg(argsTokenizer), writer, "<level>", 0, 255);

			// extract a time string
			timeString = requireString(nextArg(argsTokenizer), writer, "<time>");

			// check for optional last argument.
			forceSendMessage = matchesOrFail(nextArg(argsTokenizer), writer, "[force]", "force", true);

			requireNoMoreTokens(argsTokenizer, writer);

		} catch(CommandArgumentException ex) {
			return false;
		}

		// invoke the method for each item in the collection
		for(Enumeration items = parsedArgs.elements(); items.hasMoreElements();) {
			argValue = (CBusObject2) items.nextElement();
			// The time string is passed on as typed; e.g. level 128, "10s" and FORCE give "128 10s
			// force".
			String argString = "" + rampLevel + " " + timeString;
			if(forceSendMessage) argString += " force";

			try {
				ValueHolder result = argValue.invokeMethod("Ramp", clientContext, argString, new UnravelCheckListener(writer));
				if(result.flagged) {
					// Each object gets a reply line with its own name, so one command can produce
					// several lines.
					writer.sendResponse(200, argValue.settings.getName());
				} else {
					writer.sendResponse(408, argValue.settings.getName());
				}

			} catch(MethodSecurityException ex) {
				writer.sendResponse(420, argValue.settings.getName() + " (" + ex.getMessage() + ")");

			} catch(MethodNotFoundException ex) {
				writer.sendResponse(402, argValue.settings.getName() + " (" + ex.getMessage() + ")");

			} catch(MethodParameterException ex) {
				writer.sendResponse(405, argValue.settings.getName() + " (" + ex.getMessage() + ")");

			} catch(MethodException ex) {
				writer.sendResponse(408, argValue.settings.getName() + " (" + ex.getMessage() + ")");
			}
		}

		return false;
	}

	public boolean isAvailable() { return true; }

}

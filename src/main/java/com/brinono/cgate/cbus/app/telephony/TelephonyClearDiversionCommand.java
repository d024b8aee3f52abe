/*
 * Handles TELEPHONY CLEAR_DIVERSION. It takes exactly one argument, resolves it to the matching
 * objects and asks each telephony application among them to clear its diversion. Each match gets
 * its own response: OK on success, 405 or 408 with the error message when the application's method
 * fails, or 402 with the name when the match is not a telephony application. An argument error
 * ends the command before any object is touched.
 */
package com.brinono.cgate.cbus.app.telephony;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.CBusObject2;
import unnamed.CommandArgumentException;
import unnamed.CommandBase;
import unnamed.CommandContext;
import unnamed.CommandSession;
import unnamed.ParsedArgs;

public class TelephonyClearDiversionCommand extends CommandBase {
	public TelephonyClearDiversionCommand() {
		accessControl = new AccessLevel(3);
		description = "Command the telephony device to clear any diversion";
		helpLines = new String[] {
				"syntax: TELEPHONY CLEAR_DIVERSION <application>",
				"Clear any diversion in the telephony device",
				"<application> must resolve to a valid Telephony application address." };
	}

	@Override
	public final boolean execute(CommandContext commandContext,
			StringTokenizer argLine, CommandSession commandSession) {
		String applicationName = null;
		ParsedArgs selection = null;
		// Any CommandArgumentException from these helpers ends execute with false, and no
		// application is called.
		try {
			applicationName = nextArg(argLine);
			selection = requireObject(applicationName, commandSession,
					"<application>", commandContext);

			requireNoMoreTokens(argLine, commandSession);
		} catch (CommandArgumentException e) {
			return false;
		}

		Enumeration matchItr = selection.elements();
		while (matchItr.hasMoreElements()) {
			CBusObject2 match = (CBusObject2) matchItr.nextElement();

			if (match instanceof CBusTelephonyApplication) {
				CBusTelephonyApplication applicationObject = (CBusTelephonyApplication) match;

				try {
					// createCommandInfo is called once per match, so each packet is sent with the
					// context made for it.
					applicationObject.clearDiversion(commandSession
							.createCommandInfo());
					reportOk(commandSession);
				} catch (MethodParameterException e) {
					commandSession.sendResponse(
							405, (new StringBuilder())
									.append(applicationName).append(" (")
									.append(e.getMessage()).append(")")
									.toString());
					continue;
				} catch (MethodException e) {
					commandSession
							.sendResponse(408,
									(new StringBuilder()).append(applicationName)
											.append(" (").append(e.getMessage())
											.append(")").toString());
					continue;
				}
			} else {
				// A selection can mix object types; a match that is not a telephony application
				// gets 402, and the loop goes on to the next match.
				commandSession.sendResponse(402,
						applicationName);
				continue;
			}
		}

		return false;
	}
}

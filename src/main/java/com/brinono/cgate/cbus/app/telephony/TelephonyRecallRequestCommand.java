/*
 * Handles TELEPHONY RECALL_LAST_NUMBER_REQUEST <application> <direction>. It resolves the
 * application, accepts only in or out as the direction and rejects extra tokens. It then calls
 * recallLastNumber on each telephony application in the selection, which sends type 1 for out or 2
 * for in. Each match gets its own OK, 405, 408 or 402 response.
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

public class TelephonyRecallRequestCommand extends CommandBase {
	public TelephonyRecallRequestCommand() {
		accessControl = new AccessLevel(3);
		description = "Request a last number recall from the telephony device";
		helpLines = new String[] {
				"syntax: TELEPHONY RECALL_LAST_NUMBER_REQUEST <application> <direction>",
				"Request a last number recall from the telephony device",
				"<application> must resolve to a valid Telephony application address.",
				"<direction> is set to either in or out, to recall the last incoming or",
				"\t\t\t outgoing call." };
	}

	@Override
	public final boolean execute(CommandContext commandContext,
			StringTokenizer argLine, CommandSession commandSession) {
		String applicationName = null;
		ParsedArgs selection = null;
		String direction = null;
		try {
			applicationName = nextArg(argLine);
			selection = requireObject(applicationName, commandSession,
					"<application>", commandContext);

			direction = nextArg(argLine);
			direction = requireString(direction, commandSession, "<direction>");
			// The direction is checked before the trailing-token check, so an unknown direction is
			// reported as a bad request and returns at once. recallLastNumber checks the same two
			// words again case-insensitively, so both places must change together.
			if (!direction.equalsIgnoreCase("in")
					&& !direction.equalsIgnoreCase("out")) {
				reportBadRequestWithText(commandSession,
						"unknown <direction>");
				return false;
			}

			// Reached only with a valid direction; extra tokens after it end the command here.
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
					// The direction is passed as typed, since the application matches in and out
					// case-insensitively.
					applicationObject.recallLastNumber(direction,
							commandSession.createCommandInfo());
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
				// A match that is not a telephony application gets 402, and the remaining matches
				// are still tried.
				commandSession.sendResponse(402,
						applicationName);
				continue;
			}
		}

		return false;
	}
}

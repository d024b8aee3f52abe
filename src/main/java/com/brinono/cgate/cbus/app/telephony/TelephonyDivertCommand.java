/*
 * Handles TELEPHONY DIVERT <application> <number>. It checks both arguments and rejects extra
 * tokens before touching any object, then calls divertCalls on each telephony application in the
 * selection. Each match gets its own OK, 405, 408 or 402 response, so a selection of several
 * objects yields several lines.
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

public class TelephonyDivertCommand extends CommandBase {
	public TelephonyDivertCommand() {
		accessControl = new AccessLevel(3);
		description = "Set a diversion for the telephony device";
		helpLines = new String[] {
				"syntax: TELEPHONY DIVERT <application> <number>",
				"Set a diversion for the telephony device",
				"<application> must resolve to a valid Telephony application address.",
				"<number> is the number to divert to. This must be a maximum of 16",
				"\t\tcharacters" };
	}

	@Override
	public final boolean execute(CommandContext commandContext,
			StringTokenizer argLine, CommandSession commandSession) {
		String applicationName = null;
		ParsedArgs selection = null;
		String number = null;
		try {
			applicationName = nextArg(argLine);
			selection = requireObject(applicationName, commandSession,
					"<application>", commandContext);

			// The number is read only after the application resolves, so a bad application name
			// fails first.
			number = nextArg(argLine);
			// The same 1 to 16 character limit as divertCalls. The check sits inside the try, so a
			// CommandArgumentException from it ends execute with false.
			number = requireStringLength(number, commandSession, "<number>", 1,
					16);

			requireNoMoreTokens(argLine, commandSession);
		} catch (CommandArgumentException e) {
			return false;
		}

		Enumeration matchItr = selection.elements();
		// Each match is handled on its own, and one failure does not stop the rest.
		while (matchItr.hasMoreElements()) {
			CBusObject2 match = (CBusObject2) matchItr.nextElement();

			if (match instanceof CBusTelephonyApplication) {
				CBusTelephonyApplication applicationObject = (CBusTelephonyApplication) match;

				try {
					applicationObject.divertCalls(number, commandSession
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
				// A match that is not a telephony application gets 402 with the application name
				// as typed.
				commandSession.sendResponse(402,
						applicationName);
				continue;
			}
		}

		return false;
	}
}

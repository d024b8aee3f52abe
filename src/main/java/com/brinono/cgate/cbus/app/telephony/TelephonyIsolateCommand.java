/*
 * Handles TELEPHONY ISOLATE_SECONDARY_OUTLET <application> <mode>. It resolves the application,
 * accepts only normal or isolate as the mode and rejects extra tokens. It then calls
 * isolateSecondaryOutlet on each telephony application in the selection. Each match gets its own
 * OK, 405, 408 or 402 response.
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

public class TelephonyIsolateCommand extends CommandBase {
	public TelephonyIsolateCommand() {
		accessControl = new AccessLevel(3);
		description = "Set the isolation mode for the telephony device";
		helpLines = new String[] {
				"syntax: TELEPHONY ISOLATE_SECONDARY_OUTLET <application> <mode>",
				"Set the value of the given enable network variable to the given value",
				"<application> must resolve to a valid Telephony application address.",
				"<mode> is the mode to set the secondary outlet. Valid values are",
				"\t\tnormal and isolate" };
	}

	@Override
	public final boolean execute(CommandContext commandContext,
			StringTokenizer argLine, CommandSession commandSession) {
		String applicationName = null;
		ParsedArgs selection = null;
		String mode = null;
		try {
			applicationName = nextArg(argLine);
			selection = requireObject(applicationName, commandSession,
					"<application>", commandContext);

			mode = nextArg(argLine);
			mode = requireString(mode, commandSession, "<mode>");
			// The mode is checked before the trailing-token check, so an unknown mode is reported
			// as a bad request and returns at once. isolateSecondaryOutlet checks it again the
			// same case-insensitive way, so both places must change together.
			if (!mode.equalsIgnoreCase("normal")
					&& !mode.equalsIgnoreCase("isolate")) {
				reportBadRequestWithText(commandSession,
						"unknown <mode>");
				return false;
			}

			// Reached only with a valid mode; extra tokens after it end the command here.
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
					// The mode is passed as typed, in any letter case, because the application
					// matches it case-insensitively.
					applicationObject.isolateSecondaryOutlet(mode,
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
				// A match that is not a telephony application gets 402, and the loop goes on.
				commandSession.sendResponse(402,
						applicationName);
				continue;
			}
		}

		return false;
	}
}

/*
 * Routes TELEPHONY subcommands to their handlers by name. The five names are the same strings
 * handleResponse broadcasts as event names for the matching codes, and the router and every
 * handler set access level 3.
 */
package com.brinono.cgate.cbus.app.telephony;

import unnamed.AccessLevel;
import unnamed.CommandRouter;

public class TelephonyCommand extends CommandRouter {
	public TelephonyCommand() {
		accessControl = new AccessLevel(3);
		name = "TELEPHONY";

		register("isolate_secondary_outlet", new TelephonyIsolateCommand());
		register("recall_last_number_request",
				new TelephonyRecallRequestCommand());
		register("reject_incoming_call",
				new TelephonyRejectIncomingCallCommand());
		register("divert", new TelephonyDivertCommand());
		register("clear_diversion", new TelephonyClearDiversionCommand());
	}
}

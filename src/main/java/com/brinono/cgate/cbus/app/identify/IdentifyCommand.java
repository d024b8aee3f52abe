/*
 * Command router for identify, requiring access level 3, that maps on, off, ramp and terminateramp
 * to the identify subcommand classes.
 */
package com.brinono.cgate.cbus.app.identify;

import unnamed.AccessLevel;
import unnamed.CommandRouter;

public class IdentifyCommand extends CommandRouter {

	public IdentifyCommand() {
		accessControl = new AccessLevel(3);
		name = "IDENTIFY";

		register("on", new IdentifyOnCommand());
		register("off", new IdentifyOffCommand());
		register("ramp", new IdentifyRampCommand());
		register("terminateramp", new IdentifyTerminateRampCommand());
	}
}

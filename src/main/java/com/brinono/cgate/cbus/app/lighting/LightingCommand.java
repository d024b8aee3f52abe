/*
 * Command router for lighting, requiring access level 3, that maps on, off, ramp, terminateramp
 * and label to their handler objects.
 */
package com.brinono.cgate.cbus.app.lighting;

import com.brinono.cgate.cbus.app.LabelCommand;

import unnamed.AccessLevel;
import unnamed.CommandRouter;

public class LightingCommand extends CommandRouter {

	public LightingCommand() {
		accessControl = new AccessLevel(3);
		name = "LIGHTING";

		register("on", new LightingOnCommand());
		register("off", new LightingOffCommand());
		register("ramp", new LightingRampCommand());
		register("terminateramp", new LightingTerminateRampCommand());
		register("label", new LabelCommand());
	}
}

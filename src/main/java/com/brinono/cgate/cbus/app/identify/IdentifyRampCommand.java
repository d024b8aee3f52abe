/*
 * Ramp subcommand for identify that reports isAvailable as true.
 */
package com.brinono.cgate.cbus.app.identify;

import unnamed.RampCommand;

public class IdentifyRampCommand extends RampCommand {

    @Override
    public final boolean isAvailable() {
	return true;
    }
}

/*
 * Terminate ramp subcommand for identify that reports isAllowed as true.
 */
package com.brinono.cgate.cbus.app.identify;

import unnamed.TerminateRampCommand;

public class IdentifyTerminateRampCommand extends TerminateRampCommand {

    @Override
    public final boolean isAllowed() {
	return true;
    }
}

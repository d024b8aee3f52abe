/*
 * Off subcommand for identify that reports isAutoSelect as true.
 */
package com.brinono.cgate.cbus.app.identify;

import unnamed.OffCommand;

public class IdentifyOffCommand extends OffCommand {

    @Override
    public final boolean isAutoSelect() {
	return true;
    }
}

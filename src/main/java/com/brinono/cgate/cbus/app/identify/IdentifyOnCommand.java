/*
 * On subcommand for identify that reports isAutoResolve as true.
 */
package com.brinono.cgate.cbus.app.identify;

import unnamed.OnCommand;

public class IdentifyOnCommand extends OnCommand {

    @Override
    public final boolean isAutoResolve() {
	return true;
    }
}

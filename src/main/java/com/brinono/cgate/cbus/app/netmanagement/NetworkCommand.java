/*
 * Registers the NETWORK command router at access level 5, with "locate" as its one subcommand.
 */
package com.brinono.cgate.cbus.app.netmanagement;

import unnamed.AccessLevel;
import unnamed.CommandRouter;

public class NetworkCommand extends CommandRouter {
    public NetworkCommand() {
        super();
        accessControl = new AccessLevel(5);
        name = "NETWORK";
        register("locate", new NetworkLocateCommand());
    }
}

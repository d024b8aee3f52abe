/*
 * Routes TEMPERATURE subcommands to their handlers. broadcast is the only one registered, and the
 * router needs access level 5.
 */
package com.brinono.cgate.cbus.app.temperature;

import unnamed.AccessLevel;
import unnamed.CommandRouter;

/**
 * Command router for the TEMPERATURE commands.
 */
public class TemperatureCommand extends CommandRouter {
  public TemperatureCommand() {
    accessControl = new AccessLevel(5);
    name = "TEMPERATURE";

    register("broadcast", new TemperatureBroadcastCommand());
  }
}

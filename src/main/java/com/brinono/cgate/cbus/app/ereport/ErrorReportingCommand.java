/*
 * Routes the EREPORT command to its send and message sub commands, registered by name, behind
 * access level 3.
 */
package com.brinono.cgate.cbus.app.ereport;

import unnamed.AccessLevel;
import unnamed.CommandRouter;

/**
 * Handles the EREPORT command and sub commands.
 */
public class ErrorReportingCommand extends CommandRouter {
  /**
   * Constructor.
   */
  public ErrorReportingCommand() {
    accessControl = new AccessLevel(3);

    name = "EREPORT";
    register("send", new ErrorReportingSendCommand());
    register("message", new ErrorReportingMessageCommand());
  }
}

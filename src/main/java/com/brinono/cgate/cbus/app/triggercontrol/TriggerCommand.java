/*
 * Registers the event, label and indicatorkill subcommands under the TRIGGER name, at access level
 * 5.
 */
package com.brinono.cgate.cbus.app.triggercontrol;

import com.brinono.cgate.cbus.app.LabelCommand;

import unnamed.AccessLevel;
import unnamed.CommandRouter;

public class TriggerCommand extends CommandRouter
{
  public TriggerCommand()
  {
    this.accessControl = new AccessLevel(5);

    this.name = "TRIGGER";

    register("event", new TriggerEventCommand());

    register("label", new LabelCommand());

    register("indicatorkill", new TriggerIndicatorKillCommand());
  }
}

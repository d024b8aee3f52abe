/*
 * Lighting on subcommand that inherits all of its behaviour from OnCommand.
 */
package com.brinono.cgate.cbus.app.lighting;

import unnamed.OnCommand;

public class LightingOnCommand extends OnCommand {
}

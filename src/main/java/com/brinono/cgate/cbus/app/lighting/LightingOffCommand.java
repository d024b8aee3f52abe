/*
 * Lighting off subcommand that inherits all of its behaviour from OffCommand.
 */
package com.brinono.cgate.cbus.app.lighting;

import unnamed.OffCommand;

public class LightingOffCommand extends OffCommand {
}

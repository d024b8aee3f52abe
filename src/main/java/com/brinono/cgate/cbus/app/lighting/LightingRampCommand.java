/*
 * Lighting ramp subcommand that inherits all of its behaviour from RampCommand.
 */
package com.brinono.cgate.cbus.app.lighting;

import unnamed.RampCommand;

public class LightingRampCommand extends RampCommand {
}

/*
 * Lighting terminate ramp subcommand that inherits all of its behaviour from TerminateRampCommand.
 */
package com.brinono.cgate.cbus.app.lighting;

import unnamed.TerminateRampCommand;

public class LightingTerminateRampCommand extends TerminateRampCommand {
}

/*
 * Routes the TRANSFORM command, at access level 4, to two subcommands: file, handled by the
 * TransformCommand of the unnamed package (a different class with the same simple name), and
 * project.
 */
package com.brinono.cgate.transform;

import unnamed.AccessLevel;
import unnamed.CommandRouter;
import unnamed.TransformProjectCommand;

/**
 * Routes TRANSFORM subcommands: FILE and PROJECT.
 */
public class TransformCommand extends CommandRouter {
	public TransformCommand() {
		accessControl = new AccessLevel(4);
		name = "TRANSFORM";
		register("file", new unnamed.TransformCommand());
		register("project", new TransformProjectCommand());
	}
}

package com.brinono.cgate.cbus.app.clock;

import unnamed.AccessLevel;
import unnamed.CommandRouter;

/**
 * CLOCK commands.
 * Possible commands include:
 * <ul>
 * <li>clock date</li>
 * <li>clock time</li>
 * <li>clock request_refresh</li>
 * </ul>
 *
 */

public class ClockCommand extends CommandRouter
{
    public ClockCommand()
    {
        // Access level 3 applies to the CLOCK router as a whole.
        accessControl = new AccessLevel(3);
        name = "CLOCK";
        // Each subcommand name is registered with its own handler instance.
        register("date", new ClockDateCommand());
        register("time", new ClockTimeCommand());
        register("request_refresh", new ClockRequestRefreshCommand());
    }
}

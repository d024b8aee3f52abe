/*
 * Command router named TOPOLOGY, gated by AccessLevel 5, that registers one subcommand, explore,
 * backed by a single TopologyExploreCommand created in the constructor.
 */
package com.brinono.cgate.cbus.topology;

import unnamed.AccessLevel;
import unnamed.CommandRouter;
import unnamed.TopologyExploreCommand;

/**
 * Routes the TOPOLOGY subcommand explore behind AccessLevel 5.
 */
public class TopologyCommand extends CommandRouter
{
    public TopologyCommand()
    {
        accessControl = new AccessLevel(5);
        name = "TOPOLOGY";
        register("explore", new TopologyExploreCommand());
    }
}

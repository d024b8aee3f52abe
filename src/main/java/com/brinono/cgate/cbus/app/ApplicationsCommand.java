/*
 * Sets up the APPLICATIONS command at access level 5 with "get_catalog" as its only subcommand.
 */
package com.brinono.cgate.cbus.app;

import unnamed.AccessLevel;
import unnamed.CommandRouter;

public class ApplicationsCommand extends CommandRouter
{
    public ApplicationsCommand()
    {
        accessControl = new AccessLevel(5);
        name = "APPLICATIONS";
        register("get_catalog", new ApplicationsGetCatalogCommand());
    }
}

/*
 * Sets up the ACCESS command at access level 4 and routes its list, delete, add, load and save
 * subcommands by name to their handlers.
 */
package com.brinono.cgate.access;

import unnamed.AccessListCommand;
import unnamed.AccessLoadCommand;
import unnamed.AccessLevel;
import unnamed.AccessDeleteCommand;
import unnamed.AccessAddCommand;
import unnamed.AccessSaveCommand;
import unnamed.CommandRouter;

public class AccessCommand extends CommandRouter
{
    public AccessCommand()
    {
        accessControl = new AccessLevel(4);
        name = "ACCESS";
        register("list", new AccessListCommand());
        register("delete", new AccessDeleteCommand());
        register("add", new AccessAddCommand());
        register("load", new AccessLoadCommand());
        register("save", new AccessSaveCommand());
    }
}

/*
 * Routes ENABLE console commands to their handlers: "set", "remove" and "label" each map to a
 * subcommand object registered in the constructor.
 */
package com.brinono.cgate.cbus.app.enablecontrol;

import com.brinono.cgate.cbus.app.LabelCommand;

import unnamed.AccessLevel;
import unnamed.CommandRouter;

public class EnableCommand extends CommandRouter
{
    public EnableCommand()
    {
        super();
        
        accessControl = new AccessLevel(3);
        
        name = "ENABLE";
        
        register("set",                   new EnableSetCommand());
        register("remove",                new EnableRemoveCommand());
        register("label",                 new LabelCommand());
    }
}

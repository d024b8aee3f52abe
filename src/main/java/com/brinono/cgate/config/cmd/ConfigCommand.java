/*
 * Routes the CONFIG command: the constructor sets access level 4 and the command name, then
 * registers one handler object for each of the get, set, info, save and load subcommands.
 */
package com.brinono.cgate.config.cmd;

import unnamed.AccessLevel;
import unnamed.CommandRouter;
import unnamed.ConfigGetCommand;
import unnamed.ConfigInfoCommand;
import unnamed.ConfigLoadCommand;
import unnamed.ConfigSaveCommand;
import unnamed.ConfigSetCommand;

public class ConfigCommand extends CommandRouter {

    public ConfigCommand() {
        accessControl = new AccessLevel(4);
        name = "CONFIG";
        
        register("get", new ConfigGetCommand());
        register("set", new ConfigSetCommand());
        register("info", new ConfigInfoCommand());
        register("save", new ConfigSaveCommand());
        register("load", new ConfigLoadCommand());
    }

}

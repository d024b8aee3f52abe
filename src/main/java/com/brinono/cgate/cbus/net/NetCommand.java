/*
 * Builds the router for the NET command. The constructor sets the router's access level and name,
 * then registers each sub-command word against its handler object, so CommandRouter can dispatch a
 * request by the word that follows NET.
 */
package com.brinono.cgate.cbus.net;

import unnamed.CheckUnravelCommand;
import unnamed.NetStateIntervalCommand;
import unnamed.NetworkListCommand;
import unnamed.LearnCommand;
import unnamed.NetDeleteCommand;
import unnamed.SetProjectIdCommand;
import unnamed.NewUnitsSyncCommand;
import unnamed.FlushNetworkCommand;
import unnamed.ValidateTopologyCommand;
import unnamed.NetPingCommand;
import unnamed.AccessLevel;
import unnamed.NetLoadCommand;
import unnamed.NetOpenCommand;
import unnamed.NetSyncCommand;
import unnamed.NetRenameCommand;
import unnamed.NetSaveCommand;
import unnamed.NetListAllCommand;
import unnamed.NetCloseCommand;
import unnamed.NetCreateCommand;
import unnamed.CommandRouter;

/**
 * Class NetCommand - routes the NET command to its sub-commands.
 */
public class NetCommand extends CommandRouter {
    /**
     * Constructor.
     */
    public NetCommand() {
        // The whole command group is given access level 5, which the router holds for every
        // sub-command registered below.
        super.accessControl = new AccessLevel(5);
        super.name = "NET";

        // Each key is the exact sub-command word the router matches, so keys such as "pingu" and
        // "list_all" must be typed as written. Each handler instance is created once here and
        // reused for every request.
        super.register("list", new NetworkListCommand());
        super.register("create", new NetCreateCommand());
        super.register("delete", new NetDeleteCommand());
        super.register("open", new NetOpenCommand());
        super.register("close", new NetCloseCommand());
        super.register("load", new NetLoadCommand());
        super.register("save", new NetSaveCommand());
        super.register("project_identify", new ValidateTopologyCommand());
        super.register("set_project_identify", new SetProjectIdCommand());
        super.register("sync", new NetSyncCommand());
        super.register("flush", new FlushNetworkCommand());
        super.register("check_unravel", new CheckUnravelCommand());
        super.register("learn", new LearnCommand());
        super.register("pingu", new NetPingCommand());
        super.register("syncnew", new NewUnitsSyncCommand());
        super.register("rename", new NetRenameCommand());
        super.register("list_all", new NetListAllCommand());
        super.register("state_interval", new NetStateIntervalCommand());
    }
}

/*
 * Builds the PORT command router. It sets access level 4 and the router's name, then registers
 * five subcommand handlers under the keywords list, probe, refresh, cniscan and iplist.
 */
package com.brinono.cgate.cbus.port;

import unnamed.AccessLevel;
import unnamed.CniScanCommand;
import unnamed.CommandRouter;
import unnamed.IpListCommand;
import unnamed.PortListCommand;
import unnamed.PortProbeCommand;
import unnamed.PortRefreshCommand;

/**
 * Routes the PORT subcommands list, probe, refresh, cniscan and iplist behind AccessLevel 4.
 */
public class PortCommand extends CommandRouter
{
    public PortCommand()
    {
        accessControl = new AccessLevel(4);
        name = "PORT";
        register("list", new PortListCommand());
        register("probe", new PortProbeCommand());
        register("refresh", new PortRefreshCommand());
        register("cniscan", new CniScanCommand());
        register("iplist", new IpListCommand());
    }
}

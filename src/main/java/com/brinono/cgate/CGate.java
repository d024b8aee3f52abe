/*
 * Starts the gateway process: it checks the build and Java version, handles the command-line
 * arguments, loads or recreates the configuration file, and then runs the command interface and
 * the C-Bus gateway inside one shared thread group. The arguments decide early exits, so the order
 * matters: "license" is checked first, then a single argument (a config path or "-pv"), then
 * anything else, which prints usage. Configuration problems are reported but never stop startup.
 * The main thread then blocks on the command server thread, and the public static fields give
 * other code access to the running servers and the exit queue.
 */
package com.brinono.cgate;

import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.config.ConfigFileNotFoundException;

import java.util.Enumeration;
import java.util.Vector;

import unnamed.CGateServer;
import unnamed.ConfigProperties;
import unnamed.Log;
import unnamed.BuildInfo;
import unnamed.CommandInterfaceServer;
import unnamed.JavaVersionCheck;
import unnamed.ServerExceptionGroup;
import unnamed.PatchSetLoader;
import unnamed.TagNode;
import unnamed.ValueHolder;
import unnamed.LockFileCleaner;
import unnamed.IntegerQueue;
import unnamed.InstanceLock;
import unnamed.ConfigRegistry;

public class CGate
{
    public static CommandInterfaceServer commandServer;
    public static CGateServer gateway;

    public static IntegerQueue exitHandler;
    public static int status;
    public static InstanceLock monitor;

    public static void main(String[] args) {
        // Used when no argument names another file; a relative name is resolved against the
        // working directory.
        String configFile = "C-GateConfig.txt";
        ConfigRegistry.initDefaults();
        ServerExceptionGroup threadGroup = new ServerExceptionGroup("CGateThreadGroup");
        int exitValue = 0;

        BuildInfo.checkPreReleaseExpiry();

        JavaVersionCheck.checkJavaVersion();

        // Checked before the single-argument branch, so "license" exits with status 0 even when it
        // is the only argument.
        if(args.length >= 1 && args[0].equals("license")) {
            System.out.println("Acme C-Gate(TM) " + BuildInfo.getVersion());
            System.out.println("License creation not available.");
            exitValue = 0;
            System.exit(exitValue);
        }

        // A single argument other than "help" is taken as the config file path; "-pv" is the one
        // value treated as a switch instead.
        if((args.length == 1) && (!args[0].equals("help"))) {
            configFile = args[0];

            if(configFile.equals("-pv")) {
                Log.setEnabled(false);
                exitValue = PatchSetLoader.printVersion();
                System.exit(exitValue);
            }
        } else if(args.length >= 1) {
            System.err.println("Acme C-Gate(TM) " + BuildInfo.getVersion());
            System.err.println("C-Gate usage:\nIn normal use, use NO command line arguments\nTo specify a properties file:\nUse cgate <config-file>\n");
            exitValue = 1;
            System.exit(exitValue);
        }

        System.out.println("Acme C-Gate(TM) " + BuildInfo.getVersion());

        exitHandler = new IntegerQueue();

        ValueHolder config;

        // Errors collected while parsing come back in config.values and are only printed, so
        // startup continues with whatever settings were loaded.
        try {
            config = ConfigRegistry.loadConfigFile(configFile, false);

            if(config.values != null) {
                Vector errors = config.values;
                Enumeration enumeration = errors.elements();

                while(enumeration.hasMoreElements()) {
                    System.out.println("Error in configuration file: " + (String)enumeration.nextElement());
                }

                }
        } catch(ConfigFileNotFoundException e1) {
            System.out.println("Config file not found.");

            try {
                ConfigRegistry.saveConfigFile(configFile);
                System.out.println("Created new configuration file: " + configFile);
            } catch(ConfigException e2) {
                System.err.println("Error: Could not create new configuration file: " + configFile + "(" + e2.getMessage() + ")");
            }
        } catch(ConfigException e3) {
            try {
                System.out.println("Error in configuration file: " + e3.getMessage());
                ConfigRegistry.saveConfigFile(configFile);
                System.out.println("Created new configuration file: " + configFile);
            } catch(ConfigException e4) {
                System.err.println("Error: Could not create new configuration file: " + configFile + "(" + e4.getMessage() + ")");
            }

            }

        new InstanceLock(threadGroup);

        // The hook runs when the JVM shuts down, including after System.exit.
        Runtime.getRuntime().addShutdownHook(new LockFileCleaner());

        // A non-numeric global-event-level throws NumberFormatException here, which ends main
        // before any server is started.
        TagNode.setDefaultDepth(Integer.parseInt(ConfigProperties.getParameter("global-event-level", "5")));

        commandServer = new CommandInterfaceServer(false);

        // Running in threadGroup puts the command server in the same group as the gateway started
        // below.
        Thread thread = new Thread(threadGroup, commandServer, "CommandServer");

        thread.start();

        gateway = new CGateServer();

        gateway.start(threadGroup);

        // Keeps main alive for as long as the command server thread runs; an interrupt queues exit
        // code 900 on exitHandler.
        try {
            thread.join();
        } catch(InterruptedException e) {
            exitHandler.enqueue(900);
            System.out.println("Main thread Interrupted");
        }
    }

    public static void reset() {
    }

    }

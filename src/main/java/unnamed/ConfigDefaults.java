/*
 * Registers the server's built-in configuration parameters into a ConfigBundle, one call per
 * parameter giving a name, a default value as a string, a description and two small integers.
 * registerDefaults works down the list in source order, sending each entry through one of two
 * private helpers. The helpers reorder the arguments for ConfigParameter.register and add a final
 * flag: 0 for ordinary entries and 1 for the prerelease group. No state is kept between calls. A
 * ConfigException from any registration leaves the method at that point, so the entries after it
 * are not registered.
 */
package unnamed;

import com.brinono.cgate.config.ConfigBundle;
import com.brinono.cgate.config.ConfigException;

/**
 * Holds only static methods and no fields. The class is final, so the set of defaults cannot be
 * changed by subclassing.
 */
public final class ConfigDefaults {

	/**
	 * Every default is given as a string, including numbers and yes/no flags, so turning them into
	 * ints or booleans is left to whoever reads the parameter. Each entry's applicability and mode
	 * integers pass through unchanged, so a new entry should copy the pair from a comparable
	 * neighbour.
	 */
	public static void registerDefaults(ConfigBundle bundle) throws ConfigException {

		// Every helper call takes bundle, name, default, description, then the two integers.
		// Swapping the default and the description still compiles, but registers the wrong text as
		// the value.
		ConfigDefaults.register(bundle, "use-config-change-port", "yes", "Enable the config change port operation", 1, 1);

		// The plain port defaults form one run: command port 20023, event port 20024, load change
		// port 20025 and this one at 20026. Giving one the value of another would put two
		// interfaces on the same port.
		ConfigDefaults.register(bundle, "config-change-port", "20026", "Port number to use for the config change port", 1, 1);

		// Config (CCP) port options
		ConfigDefaults.register(bundle, "ccp.display-oids", "yes", "Display OIDs in the config change port (CCP)", 1, 1);
		ConfigDefaults.register(bundle, "ccp.display-state", "yes", "Display object state changes in the config change port (CCP)", 1, 1);

		//
		// Address display options
		//
		ConfigDefaults.register(bundle, "hide-project-names", "no", "Do not show project names in any output from the server", 1, 1);
		ConfigDefaults.register(bundle, "use-1.0-addressing", "no", "Use C-Gate 1.0-style addresses in any output from the server", 1, 1);
		ConfigDefaults.register(bundle, "tag-name-output", "no", "Show tag names in any output from the server", 1, 1);
		ConfigDefaults.register(bundle, "event-millis", "no", "Show milliseconds in event outout displayed as .xxx after time", 1, 1);
		// Like ccp.display-oids above, this defaults to yes, so OIDs show in both event and config
		// change output unless each is turned off separately.
		ConfigDefaults.register(bundle, "event.display-oids", "yes", "Display OIDs in event output if OID is available", 1, 1);

		//
		// Project options
		//
		ConfigDefaults.register(bundle, "project.default.dir", "tag/", "Default directory holding project files", 1, 1);
		ConfigDefaults.register(bundle, "project.default", "", "Name of the default project", 1, 1);
		ConfigDefaults.register(bundle, "project.start", "", "Space-separated list of projects to start on server startup", 1, 1);
		// The archive directory default lies under the project directory default "tag/" from the
		// entry above, so changing one without the other separates them.
		ConfigDefaults.register(bundle, "project.default.archive-dir", "tag/archived", "Directory where archived projects are stored", 1, 1);

		//
		// Configuration parameters.
		//
		ConfigDefaults.register(bundle, "config-path", "config", "Path to directory where configuration files are held", 1, 1);
		// macro-path and file.base end in 1, 3 rather than the 1, 1 of the entries around them.
		// What these integers select is decided inside ConfigParameter, not here.
		ConfigDefaults.register(bundle, "macro-path", "macros", "Path to directory where macro files are stored", 1, 3);
		ConfigDefaults.register(bundle, "unit-auto-delete", "no", "Units are automatically deleted from the server if they are not found on the network", 3, 3);
		ConfigDefaults.register(bundle, "unit-auto-update-db", "no", "Units parameters are automatically updated to the project database", 3, 3);
		ConfigDefaults.register(bundle, "file.base", ".", "Root directory for FILE commands", 1, 3);
		ConfigDefaults.register(bundle, "networks-file", "networks.txt", "The base name of the networks file, which will be prefixed" + "by the project name to make the network filename ", 1, 1);

		//
		// Network parameters.  These control how networks are opened and maintained.
		//
		ConfigDefaults.register(bundle, "sync-time", "3600", "Time in seconds between the beginnings of successive sync operations", 3, 2);
		// Time units differ by entry: sync-time is in seconds, while this delay and the other
		// delays are in milliseconds. So 10000 here is 10 seconds, and sync-time's 3600 is one
		// hour.
		ConfigDefaults.register(bundle, "response-delay", "10000", "Time in milliseconds to wait for a response before errors or resending", 3, 2);
		ConfigDefaults.register(bundle, "network.retries", "2", "Number of times commands are retried before the command is deemed to have failed", 3, 2);
		// Read with network.retries above, per the descriptions: a command is retried 2 times
		// before it counts as failed, and 2 failed commands mark the network as in error.
		ConfigDefaults.register(bundle, "network.error.commands-failed", "2", "Number of times commands should fail before the network is deemed to be in error", 3, 2);
		ConfigDefaults.register(bundle, "network.auto-phantom-bridge", "yes", "Automatically create phantom bridge units and networks when messages are received", 3, 2);
		// At 250 ms between commands, at most four commands go out per second when neither flow
		// control nor pci-sync is in use, as the description puts it.
		ConfigDefaults.register(bundle, "cbus-tx-delay", "250", "Time in milliseconds between commands sent to the network if there is no other mechanism in use (flow control, pci-sync)", 3, 2);
		ConfigDefaults.register(bundle, "use-queue-sweeper", "yes", "Run the queue sweeper to remove stale commands", 3, 2);
		// At 2000 ms, the queue sweeper runs every two seconds while use-queue-sweeper is yes.
		ConfigDefaults.register(bundle, "sweep-timeout", "2000", "Time in milliseconds between executions of the queue sweeper", 3, 2);
		ConfigDefaults.register(bundle, "cbus-application", "56", "The default application number for this network. This should be left set to 56", 3, 2);
		ConfigDefaults.register(bundle, "report-new-objects", "no", "Sends events indicating when new units are located on the network", 3, 2);
		// According to its description, the only accepted values are db and file. Its integers are
		// 2, 1, unlike the 3, 2 of most network entries.
		ConfigDefaults.register(bundle, "network.source", "db", "The default source of networks definitions.  Valid values are db or file", 2, 1);
		ConfigDefaults.register(bundle, "network.state-interval", "0", "Interval (seconds) between network status events being sent for all networks", 1, 1);
		ConfigDefaults.register(bundle, "auto-reopen", "yes", "Automatically attempt to re-open networks that have been closed due to failures.", 3, 2);
		// At 15000 ms, re-open attempts come 15 seconds apart; they are described as happening
		// only while auto-reopen is yes.
		ConfigDefaults.register(bundle, "reopen-delay", "15000", "Delay time in milliseconds between attempted re-opens of a network", 3, 2);
		ConfigDefaults.register(bundle, "speed-write", "yes", "Enable fast writing of on/off/ramp commands with instant returns", 3, 2);
		ConfigDefaults.register(bundle, "pci-flow-control", "yes", "Enable XON/XOFF flow control by the PCI", 3, 2);
		ConfigDefaults.register(bundle, "local-flow-control", "yes", "Perform flow control in the server rather than the serial port", 3, 2);
		ConfigDefaults.register(bundle, "sync-fast-pci", "yes", "Operate PCI in a synchronous mode (wait for response before sending)", 3, 2);
		// This entry is marked deprecated in its description but is still registered with an
		// ordinary default.
		ConfigDefaults.register(bundle, "startup-delay", "0", "(DEPRECATED) Delay (in seconds) before opening a network", 3, 2);
		ConfigDefaults.register(bundle, "pci.local-sal", "yes", "Send Application-Connect compatible messages via this PCI", 3, 2);
		ConfigDefaults.register(bundle, "network.application-connect", "yes", "Model application connect and forwarding for bridges", 3, 2);
		ConfigDefaults.register(bundle, "comms-debug", "no", "Enable write of comms debug log", 3, 2);
		ConfigDefaults.register(bundle, "memory-report", "no", "Write memory reports along with heartbeat", 1, 2);
		ConfigDefaults.register(bundle, "allow-fast-start", "no", "Allow networks to use database for fast startup", 3, 2);
		ConfigDefaults.register(bundle, "allow-v3-pci", "yes", "Allow network to use version 3 or later PCI advanced features", 3, 2);
		ConfigDefaults.register(bundle, "serial.fixbaud", "yes", "Serial network connection will attempt to fix buad rate if no response", 3, 2);

		//
		// Logging parameters.
		//
		ConfigDefaults.register(bundle, "global-event-level", "5", "Global event reporting level (events <= event level will be reported (range 0-9)", 1, 3);

		//
		// Server identity parameters.
		//
		ConfigDefaults.register(bundle, "cgate-name", "Acme C-Gate", "Name of this server", 1, 1);

		//
		// Access control parameters.  These affect restriction of access to the server.
		//
		ConfigDefaults.register(bundle, "access-control-file", "access.txt", "Name of this access control file relative to the config directory", 1, 1);

		//
		// Miscellaneous parameters
		//
		ConfigDefaults.register(bundle, "unitcatalog.filename", "cbusunits.xml", "Name of the unit catalog file", 1, 1);
		ConfigDefaults.register(bundle, "unitcatalog.directory", "unitspec", "Directory where the unit catalog is stored (relative to server home directory)", 1, 1);
		ConfigDefaults.register(bundle, "tag-validate-db", "yes", "Perform XML validation on tag databases", 1, 1);
		ConfigDefaults.register(bundle, "use-tags", "yes", "Use tag databases", 1, 1);
		ConfigDefaults.register(bundle, "tag-use-zip", "no", "Store tag databases as zip files", 1, 1);
		ConfigDefaults.register(bundle, "tag-autosave", "no", "If project (tag) database is updated by learn mode, then automatically save the database to disk", 1, 3);
		// As its description states, this is kept only so that old configurations naming it do not
		// cause errors.
		ConfigDefaults.register(bundle, "default-tag-db", "", "(DEPRECATED -- only supported to prevent errors for old configs", 1, 3);
		ConfigDefaults.register(bundle, "tagname-prefix", "no", "Require prefix before tag names in address paths", 1, 1);
		// Uses the same directory name as unitcatalog.directory, with a trailing slash added.
		ConfigDefaults.register(bundle, "pp.spec-base-directory", "unitspec/", "Base directory for unit specifications", 1, 1);
		ConfigDefaults.register(bundle, "allow-recall-write", "yes", "Enable the recall from command sessions", 1, 1);

		//
		// Interface parameters
		//
		ConfigDefaults.register(bundle, "command-local-address", null, "If set, gives the IP address that the command interface server will be started on", 1, 1);
		// The default is the literal string "all", not a list of addresses.
		ConfigDefaults.register(bundle, "accept-connections-from", "all", "Space separated list of IP addresses or hostnames from which to accept command connections", 1, 1);
		ConfigDefaults.register(bundle, "command-port", "20023", "TCP port number for the command interface", 1, 1);
		ConfigDefaults.register(bundle, "event-port", "20024", "TCP port number for the event interface", 1, 1);

		//
		// Applications
		//
		ConfigDefaults.register(bundle, "clock.master", "no", "Operate the clock application in master mode", 3, 2);
		// The description allows primary or secondary, and the default is secondary.
		ConfigDefaults.register(bundle, "clock.mastermode", "secondary", "Selects primary or secondard master mode", 3, 2);
		// At 30 minutes, clock and timekeeping messages go out 48 times a day.
		ConfigDefaults.register(bundle, "clock.update-interval", "30", "Interval in minutes between clock and timekeeping messages", 3, 2);
		ConfigDefaults.register(bundle, "enable.save-state", "no", "Allow the Control Enable application to save state to disk and restore it", 3, 2);
		ConfigDefaults.register(bundle, "lighting.learn-update", "no", "Allow the Lighting Application to perform database updates from Learn mode", 3, 2);
		// Ends in 3, 3, while the other application entries use 3, 2.
		ConfigDefaults.register(bundle, "lighting.auto-phantom-groups", "yes", "Automatically create phantom groups when lighting commands received from the network", 3, 3);
		
		//
		// C-GROUPS
		//
		ConfigDefaults.register(bundle, "use-cgroups", "no", "Use C-Groups", 2, 2);
		// Per the description, this name is looked up in the config directory, whose default from
		// config-path is "config".
		ConfigDefaults.register(bundle, "cgroups-file", "cgroups.txt", "Name of the C-Groups file in the config directory", 2, 2);

		// **************************************************************
		//
		// Prerelease debug parameters.
		//
		registerPrerelease(bundle, "prerelease.use-api-file", "no", "Load api versions from api.txt in the config directory (prerelease only)", 1, 1);
		// The prerelease group goes through registerPrerelease, whose only difference is passing 1
		// instead of 0 as the last argument to ConfigParameter.register.
		registerPrerelease(bundle, "prerelease.custom-version", "", "Produce a custom version string (prerelease only)", 1, 1);
		registerPrerelease(bundle, "smartinspect-mode", "none", "SmartInspect mode", 1, 1);
		registerPrerelease(bundle, "smartinspect-file", "event9.sil", "The file to send the SmartInspect messages to", 1, 1);
		// This size is written with a unit suffix ("100MB"), unlike the other sizes here, which
		// are plain numbers such as event-file.split-size.
		registerPrerelease(bundle, "smartinspect-file-max", "100MB", "The maximum size (if any) to use in SmartInspect file mode", 1, 1);
		registerPrerelease(bundle, "smartinspect-file-rotate", "none", "The rotation (if any) to use in SmartInspect file mode", 1, 1);
		registerPrerelease(bundle, "smartinspect-tcp-host", "localhost", "The host to send messages to in SmartInspect tcp mode", 1, 1);
		// Per the descriptions, the tcp host and port defaults only matter in tcp mode, and the
		// mode entry above defaults to none.
		registerPrerelease(bundle, "smartinspect-tcp-port", "4228", "The port to send messages to in SmartInspect tcp mode", 1, 1);

		//
		// Event log confirguration
		//
		ConfigDefaults.register(bundle, "use-event-file", "no", "Save events to a file (filename specified in event-filename)", 1, 1);
		// Per the description, this filename is used only when use-event-file is yes, and that
		// defaults to no.
		ConfigDefaults.register(bundle, "event-filename", "event.log", "Filename for the event log (if enabled by use-event-file)", 1, 1);
		ConfigDefaults.register(bundle, "event-mode", "server", "Set to server to run an event server, or as socket to deliver events to another host/port", 1, 1);
		// Per the description, the host is used only when event-mode is socket, and the default
		// mode is server.
		ConfigDefaults.register(bundle, "event-host", "localhost", "Hostname to send events to, if event-mode is set to socket", 1, 1);
		// The null default is passed unchanged to ConfigParameter.register, as are those of
		// command-local-address and secure.bind-address.
		ConfigDefaults.register(bundle, "event-printer", null, "Name of device to use as event printer (eg. LPT1)", 1, 1);
		ConfigDefaults.register(bundle, "heartbeat-time", "0", "Number of seconds between heartbeat events", 1, 1);
		ConfigDefaults.register(bundle, "use-load-change-port", "yes", "Start the load change port", 1, 1);
		ConfigDefaults.register(bundle, "load-change-port", "20025", "TCPIP port to use for load change port", 1, 1);

		//
		// Event logging buffer sizes.  These affect event reporting on particular ports (event-sinks).
		//
		ConfigDefaults.register(bundle, "event-sink.buffer-size", "500", "Maximum number of lines in each event-sink by default", 1, 1);
		ConfigDefaults.register(bundle, "load-change.buffer-size", "500", "Maximum number of lines in the load change event buffer", 1, 1);
		ConfigDefaults.register(bundle, "event-file.buffer-size", "2000", "Maximum number of lines in the event-file buffer", 1, 1);
		ConfigDefaults.register(bundle, "event-file.split", "yes", "Determines whether the event-file will be split", 1, 1);
		ConfigDefaults.register(bundle, "event-file.split-size", "5000000", "Size in bytes at which to split the event-file", 1, 1);
		// Taken together with split-size, the defaults allow 50 files of 5,000,000 bytes each,
		// about 250,000,000 bytes of split event files.
		ConfigDefaults.register(bundle, "event-file.split-count", "50", "Maximum number of split event-files", 1, 1);
		ConfigDefaults.register(bundle, "event-file.startup-dump", "yes", "Dump useful information to the event file on startup", 1, 1);

		//
		// Scenes options (the scene application)
		//
		ConfigDefaults.register(bundle, "use-scenes", "no", "Enable CGate server scenes", 1, 1);
		// Per the description, this path is relative to the server base directory.
		ConfigDefaults.register(bundle, "scene-base", "scene", "Path to scene files (relative to server base directory)", 1, 1);

		//
		// Secure communication
		//
		ConfigDefaults.register(bundle, "secure.keystore-dir", "key", "Directory where keystores are held", 1, 3);
		// Per the description, this file is resolved relative to secure.keystore-dir, so the
		// default points into the "key" directory.
		ConfigDefaults.register(bundle, "secure.keystore-file", "cis.ks", "Default keystore file relative to secure.keystore-dir", 1, 3);
		ConfigDefaults.register(bundle, "secure.enable", "yes", "Enable secure (SSL) communication ports", 1, 1);
		// 20123 is exactly 100 above the command port default of 20023.
		ConfigDefaults.register(bundle, "secure.port-base", "20123", "Base port number for SSL secured ports", 1, 1);
		ConfigDefaults.register(bundle, "secure.keystore-password", "amazing", "Keystore password for the keystore given in secure.keystore-file", 1, 1);
		ConfigDefaults.register(bundle, "secure.key-password", "amazing", "Key password for the keys stored in the keystore given in secure.keystore-file", 1, 1);
		ConfigDefaults.register(bundle, "secure.bind-address", null, "hostname or ip address of local interfaces to bind secure interfaces to", 1, 1);
		// Ends in 1, 3, like the keystore location entries, while the other secure entries use 1,
		// 1.
		ConfigDefaults.register(bundle, "secure.client-auth", "yes", "Require client authentication before SSL connection", 1, 3);

		//
		// Miscellaneous
		//
		ConfigDefaults.register(bundle, "instance.lock-file", "cgate.lock", "filename for the lock to ensure one instance of C-Gate only", 1, 1);
		// Per the description, a lock file older than 20 seconds is treated as stale.
		ConfigDefaults.register(bundle, "instance.lock-timeout", "20", "stale timeout for instance lock file, in seconds", 1, 1);
		ConfigDefaults.register(bundle, "application.show-command-failure", "yes", "Show SAL command failures in SCP and event port", 2, 3);
		ConfigDefaults.register(bundle, "application.model-change-events", "yes", "show events indicating model updates from sync processes", 2, 3);
		ConfigDefaults.register(bundle, "application.catalog.filename", "applications.xml", "application catalog filename", 1, 1);
		// Same directory default as unitcatalog.directory, so both catalogs are found in one place
		// unless one is changed.
		ConfigDefaults.register(bundle, "application.catalog.directory", "unitspec", "directory where application catalog is stored", 1, 1);

		// Per the description, one encoding covers the command, event, SCP and CCP ports together.
		ConfigDefaults.register(bundle, "command.encoding", "utf-8", "character encoding used for command, event, SCP and CCP ports", 1, 1);

		ConfigDefaults.register(bundle, "patchset.file", "patchset.zip", "name of the file containing patch sets", 1, 1);

		// elminate the potential for command input using the console
		ConfigDefaults.register(bundle, "console.enable-commands", "yes", "allow command input on the console", 1, 1);

		// enable time output for command processing
		ConfigDefaults.register(bundle, "command.show-time", "no", "show execution time events for commands", 1, 1);

		// enable response events
		ConfigDefaults.register(bundle, "command.show-responses", "no", "produce an event for each response to a command", 1, 1);

		// the base directory for transforms
		ConfigDefaults.register(bundle, "transform.base", "transform/", "base directory for xslt transforms", 1, 1);

		// configure the operation of model update on bridge installation.
		ConfigDefaults.register(bundle, "network.bridge.mmi-failure-ceiling", "10", "Max number of failed MMIs in a row before aborting net check_unravel on a bridged network", 3, 3);
		// Going by the descriptions, a net check_unravel on a bridged network waits 1000 ms after
		// each failed MMI. With a ceiling of 10 failures in a row, that adds up to about 10
		// seconds of waiting before it aborts.
		ConfigDefaults.register(bundle, "network.bridge.mmi-fallback-delay", "1000", "Delay after failed bridge installation MMI when performing net check_unravel (milliseconds)", 3, 3);
	}

	/**
	 * ConfigParameter.register takes the description before the value, so this helper swaps them.
	 * It fixes the final argument at 0 and passes applicability and mode through unchanged.
	 */
	private static void register(ConfigBundle bundle, String name, String value, String description, int applicability, int mode) throws ConfigException {
		ConfigParameter.register(bundle, name, description, value, applicability, mode, 0);
	}

	/**
	 * Same as register, except that it passes 1 as the final argument. It is called only for the
	 * prerelease block of entries above.
	 */
	private static void registerPrerelease(ConfigBundle bundle, String name, String value, String description, int applicability, int mode) throws ConfigException {
		ConfigParameter.register(bundle, name, description, value, applicability, mode, 1);
	}
}

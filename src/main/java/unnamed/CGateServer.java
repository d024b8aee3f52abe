/*
 * Models the gateway server. The constructor registers a table of server status parameters, whose
 * ParameterMethod callbacks fill in their values, and names the handler "cgate". start then brings
 * up the components in a fixed order. Most optional components are gated by a yes/no configuration
 * property, matched ignoring case. Long-running components get threads that are kept in public
 * fields beside their objects. When the startup-dump property is yes, the server, VM and
 * configuration parameters are finally reported as log events.
 */
package unnamed;

import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.debug.DebugStrings;
import com.brinono.cgate.panel.CGatePanel;

import java.awt.GraphicsEnvironment;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * top level of modelling the c-gate server application Contains the components
 * to process the Server Parameters section of the Configuration
 */

public final class CGateServer extends PropertyHolder implements HasDebugStrings
{
	// main parts of a C-Bus Gateway
	public CBusNetworkManager hostLink;
	public CGroupsLoader cgroupsManager;
	public SceneManager sceneManager;
	public EventServer eventServer;
	public Thread eventThread;
	public EventSocketConnector socketEventSink;
	/**
	 * Set by startEventServer; "socket" connects out to a remote host, and any other value runs a
	 * local EventServer.
	 */
	public String eventMode;
	public MemoryReportThread heartbeatThread;
	/**
	 * Only a positive value starts a MemoryReportThread; a missing or non-numeric setting gives 0.
	 */
	public int heartbeatTime;
	public LoadChangeListener loadChangeServer;
	public Thread loadChangeThread;
	public ConfigChangeServer configChangeServer;
	public Thread configChangeThread;
	public TagDatabaseManager tagManager;
	public Thread tagManagerThread;
	public ThreadGroup threadGroup;
	public ProjectManager projectController;
	public Thread projectControllerThread;
	public LicenseChecker licenseChecker;
	public Thread licenseCheckerThread;
	public CommandSocket consoleHandler;
	/**
	 * Read by the four memory parameter callbacks.
	 */
	public Runtime runtime;
	/**
	 * Its parameters are reported in the startup dump under "dump vm:".
	 */
	public VmCommand vmProperties = new VmCommand();

    // sub parts of server parameters
	public StringParameter versionItem = new StringParameter(
			"Version", "C-Gate Version Number", 2,
			8, new ParameterMethod() {
				@Override
				public final void start()
				{
					// Reads versionItem inside its own initializer; this is legal because the
					// anonymous class reads the field when the method runs rather than capturing
					// it.
					versionItem.value = BuildInfo.getVersion();
				}
			}, "unknown");

	public StringParameter databaseVersionItem;
	public StringParameter kCountItem;
	public StringParameter memoryFreeItem;
	public StringParameter memoryUsedItem;
	public StringParameter memoryTotalItem;
	public StringParameter memoryMaximumItem;
	public StringParameter computerNameItem;
	public StringParameter javaArgumentsItem;

	/**
	 * Registers each server parameter in its parameter table, then this object as the "cgate"
	 * handler. runtime is assigned last, so the memory parameters can read it only after
	 * construction completes.
	 */
	public CGateServer()
	{
		// Field initializers, including versionItem's, run before this body, so that parameter
		// already exists here.
		parameters.addParameter(versionItem);

		databaseVersionItem = new StringParameter(
				"DatabaseVersion",
				"Tag Database Version Number",
				2, 8, new ParameterMethod() {
					@Override
					public final void start() {
						databaseVersionItem.value = TagModel.dbVersion;
					}
				}, "unknown");
		parameters.addParameter(databaseVersionItem);

		kCountItem = new StringParameter(
				"KCount",
				"KCount",
				7,
				8, new ParameterMethod() {
					@Override
					public final void start() {
						// Reports CommandInterfaceServer's active count as a decimal string.
						kCountItem.value = Integer.toString(CommandInterfaceServer.getActiveCount());
					}
				}, "?");
		parameters.addParameter(kCountItem);

		memoryFreeItem = new StringParameter(
				"MemoryFree",
				"Free memory in bytes",
				2, 8, new ParameterMethod() {
					@Override
					public final void start() {
						memoryFreeItem.value = String.valueOf(runtime.freeMemory());
					}
				}, "unknown");
		parameters.addParameter(memoryFreeItem);

		memoryUsedItem = new StringParameter(
				"MemoryUsed",
				"Used memory in bytes",
				2, 8, new ParameterMethod() {
					@Override
					public final void start() {
						// Used memory is derived as total minus free; e.g. total 268435456 with
						// 58720256 free gives 209715200 bytes.
						memoryUsedItem.value = String.valueOf(runtime.totalMemory() - runtime.freeMemory());
					}
				}, "unknown");
		parameters.addParameter(memoryUsedItem);

		memoryTotalItem = new StringParameter(
				"MemoryTotal",
				"Available memory in bytes",
				2, 8, new ParameterMethod() {
					@Override
					public final void start() {
						memoryTotalItem.value = String.valueOf(runtime.totalMemory());
					}
				}, "unknown");
		parameters.addParameter(memoryTotalItem);

		memoryMaximumItem = new StringParameter(
				"MemoryMaximum",
				"Limit of available memory in bytes",
				2, 8, new ParameterMethod() {
					@Override
					public final void start() {
						memoryMaximumItem.value = String.valueOf(runtime.maxMemory());
					}
				},
				"unknown");
		parameters.addParameter(memoryMaximumItem);

		computerNameItem = new StringParameter(
				"ComputerName", 
				"Name of the Computer",
				2, 
				8, 
				new ParameterMethod() {
					@Override
					public final void start() {
						String name;
						Map environment = System.getenv();
						// Map.get yields null when COMPUTERNAME is absent, and that null is stored
						// as the value.
						name = (String) environment.get("COMPUTERNAME");
						computerNameItem.value = name;
					}
				},
				"unknown");
		parameters.addParameter(computerNameItem);

		javaArgumentsItem = new StringParameter(
				"JavaArguments",
				"Command line arguments passed to the Java VM",
				2, 8, new ParameterMethod() {
					@Override
					public final void start() {
						RuntimeMXBean runtimeMXBean = ManagementFactory
								.getRuntimeMXBean();
						List args = runtimeMXBean.getInputArguments();
						// List.toString renders the JVM input arguments bracketed and
						// comma-separated, e.g. [-Xmx512m, -Xms64m].
						javaArgumentsItem.value = args.toString();
					}
				}, 
				"unknown");
		parameters.addParameter(javaArgumentsItem);

		HandlerRegistry.register("cgate", this);

		// This settings object is passed to the first log event in start.
		settings.setName("cgate");

		runtime = Runtime.getRuntime();
	}

	/**
	 * run up all server components
	 */
	public final void start(ThreadGroup threadGroup)
	{
		UuidGenerator.initRandom();

		// Stored before the start helpers run, because they read this field when creating their
		// threads.
		this.threadGroup = threadGroup;

		startEventServer();

		SecureManagers.startSecureManagers();

		// A failure of any earlier step propagates out of start and the later components are not
		// started.
		startConsole();

		Log.logEvent(5, 800, settings,
				"");

		// Register standard command tokens
		CommandRegistry3.registerCommands();

		// register debug commands
		DebugCommands.register();

		// Tags default to on, unlike the other optional components, which default to off.
		startTagManager();

		// Now start any configured servers

		startLoadChangeServer();
		startConfigChangeServer();
		startProjectController();
		// Started unconditionally, as the project controller is.
		licenseChecker = new LicenseChecker();
		licenseCheckerThread = new Thread(threadGroup, licenseChecker, "LicenseChecker");
		licenseCheckerThread.start();
		// The status panel is shown only where there is a display.
		if (!GraphicsEnvironment.isHeadless())
		{
			new Thread(threadGroup, new CGatePanel(), "CGatePanel").start();
		}
		// Cgroups and scenes load synchronously on the calling thread, after every threaded
		// component has been started.
		startCgroups();
		startScenes();

		// The dump defaults to yes; any value other than yes, in any letter case, skips it.
		if (ConfigProperties.getParameter("event-file.startup-dump", "yes").equalsIgnoreCase("yes"))
		{
			dumpStartupState();
		}
	}

	/**
	 * connect stdin and stdout as the default console
	 */
	private void startConsole()
	{
		// Console commands default to enabled; they stay on only for yes, in any letter case.
		boolean enableCommands = ConfigProperties.getParameter("console.enable-commands", "yes").equalsIgnoreCase("yes");
		// stdin and stdout are accepted as the default connection
		new CommandSocket(System.in, System.out, "e+s0c0", enableCommands);
	}

	/**
	 * load cgroups in memory if enabled
	 */
	private void startCgroups()
	{
		// Defaults to off; cgroupsManager stays null unless use-cgroups is yes.
		if (!ConfigProperties.getParameter("use-cgroups", "no").equalsIgnoreCase("yes"))
		{
			return;
		}
		cgroupsManager = new CGroupsLoader();
		// The file name defaults to Cgroups.txt.
		cgroupsManager.loadGroups(ConfigProperties.getParameter("cgroups-file", "Cgroups.txt"));
	}

	/**
	 * load scenes in memory if enabled
	 */
	private void startScenes()
	{
		// Defaults to off; sceneManager stays null unless use-scenes is yes.
		if (!ConfigProperties.getParameter("use-scenes", "no").equalsIgnoreCase("yes"))
		{
			return;
		}

		sceneManager = new SceneManager();
		sceneManager.loadScenes();
	}

	/**
	 * run the event server.
	 */
	private void startEventServer()
	{

		// start event file if defined

		if (ConfigProperties.getParameter("use-event-file", "no").equalsIgnoreCase("yes"))
		{
			EventFileLogger.openEventFile(ConfigProperties.getParameter("event-filename", "event.log"));
		}

		// start event server

		eventMode = ConfigProperties.getParameter("event-mode", "server");

		String host = ConfigProperties.getParameter("event-host", "localhost");
		// port stays 0 if event-port does not parse, whereas the load and config change ports fall
		// back to their defaults.
		int port = 0;

		try
		{
			port = Integer.parseInt(ConfigProperties.getParameter("event-port", "20024"));
		}
		catch (Exception e)
		{
		}

		// Socket mode connects to event-host:event-port and leaves eventServer and eventThread
		// null. Any other mode, including the default "server", runs an EventServer on its own
		// thread with only the port, so event-host is unused.
		if (eventMode.equalsIgnoreCase("socket"))
		{
			socketEventSink = new EventSocketConnector();

			socketEventSink.connect(host, port);
		}
		else
		{
			eventServer = new EventServer(port, false);

			eventThread = new Thread(threadGroup, eventServer, "eventserver");

			eventThread.start();
		}

		// Optionally start events to print

		String printFile = ConfigProperties.getParameter("event-printer",
				"");

		// A printer is opened only for a non-empty file name, and it is not kept in a field.
		if (printFile != null && printFile.length() != 0)
		{
			FileEventPrinter printer = new FileEventPrinter();

			printer.openLog(printFile);
		}

		try
		{
			heartbeatTime = Integer.parseInt(ConfigProperties.getParameter(
					"heartbeat-time", "0"));
		}
		catch (Exception e)
		{
			heartbeatTime = 0;
		}

		// The heartbeat thread is created without the server's thread group.
		if (heartbeatTime > 0)
		{
			heartbeatThread = new MemoryReportThread(heartbeatTime);

			heartbeatThread.start();
		}
	}

	/**
	 * Start the load change handler.
	 */
	private void startLoadChangeServer()
	{
		if (ConfigProperties.getParameter("use-load-change-port",
				"no").equalsIgnoreCase("yes"))
		{
			int portNumber;

			try
			{
				// A non-numeric load-change-port falls back to 20025, the same value as the
				// default.
				portNumber = Integer.parseInt(ConfigProperties.getParameter(
						"load-change-port", "20025"));
			}
			catch (NumberFormatException e)
			{
				portNumber = 20025;
			}

			loadChangeServer = new LoadChangeListener(portNumber, false);

			loadChangeThread = new Thread(threadGroup, loadChangeServer,
					"LoadChangeServer");

			loadChangeThread.start();
		}
	}

	/**
	 * start the config-change-server thread
	 */
	private void startConfigChangeServer()
	{
		if (ConfigProperties.getParameter("use-config-change-port",
				"no").equalsIgnoreCase("yes"))
		{
			int portNumber;

			try
			{
				// A non-numeric config-change-port falls back to 20026, the same value as the
				// default.
				portNumber = Integer.parseInt(ConfigProperties.getParameter(
						"config-change-port", "20026"));
			}
			catch (NumberFormatException e)
			{
				portNumber = 20026;
			}

			configChangeServer = new ConfigChangeServer(portNumber, false);

			configChangeThread = new Thread(threadGroup, configChangeServer,
					"ConfigChangeServer");

			configChangeThread.start();
		}
	}

	/**
	 * load in memory tag database if enabled
	 */
	private void startTagManager()
	{
		if (ConfigProperties.getParameter("use-tags", "yes").equalsIgnoreCase("yes"))
		{
			tagManager = new TagDatabaseManager();
			tagManagerThread = new Thread(threadGroup, tagManager, "TagManager");
			tagManagerThread.start();
		}
	}

	/**
	 * create and launch a thread to drive project creations and deletions
	 */
	private void startProjectController()
	{
		projectController = new ProjectManager();
		projectControllerThread = new Thread(threadGroup, projectController, "ProjectController");
		projectControllerThread.start();
	}

	/**
	 * reports the current configuration as events
	 */
	private void dumpStartupState()
	{
		// Dump server properties as events

		for (Enumeration e = getParameterEntries(); e.hasMoreElements();)
		{
			String name = (String) e.nextElement();

			// Each server parameter is read with a new CommandContext(4). A read that throws is
			// skipped, so one failing parameter does not stop the dump.
			try
			{
				String value = getParameter(name, new CommandContext(4));

				Log.logEvent(5, 300, null,
						"dump cgate: " + name + "=" + value);
			}
			catch (Exception ex)
			{
				continue;
			}
		}

		// Dump VM properties as events

		for (Enumeration e = vmProperties.getParameterEntries(); e.hasMoreElements();)
		{
			String name = (String) e.nextElement();

			try
			{
				String value = vmProperties.getParameter(name,
						new CommandContext(4));

				Log.logEvent(5, 300, null,
						"dump vm: " + name + "=" + value);
			}
			catch (Exception ex)
			{
				continue;
			}
		}

		// Dump configuration properties as events

		for (Iterator i = ConfigRegistry.getParameterNames(); i.hasNext();)
		{
			String name = (String) i.next();

			try
			{
				// A ConfigException for one name is ignored and the loop moves to the next name.
				ConfigParameter parameter = ConfigRegistry.getParameterEntry(name);

				// Only parameters whose shouldApply is true are dumped. A null value is logged as
				// empty, e.g. "dump config: name=".
				if (parameter.shouldApply())
				{
					String value = ConfigProperties.getParameter(name);

					if (value == null)
					{
						value = "";
					}

					Log.logEvent(5, 300, null,
							"dump config: " + name + "=" + value);
				}
			}
			catch (ConfigException ex)
			{
			}
		}
	}

	/**
	 * Return debug information as an array of strings
	 */
	public final DebugStrings getDebugStrings()
	{
		DebugStrings debugStrings = new DebugStrings();

		// Only the port power support strings are returned; nothing from this server's own state
		// is added.
		debugStrings.addAll(PortPowerSupport.getInstance().getDebugStrings());

		return debugStrings;
	}
}

/*
 * Ties a project name to a TagModel database and a CBusNetworkManager. The constructor registers
 * the project with HandlerRegistry under its name. load fills the database from a URL, copies its
 * settings into the config bundle and then initialises the networks. start and stop move state
 * through the starting and stopping values. close stops the networks and drops the manager, config
 * and database. accept resolves address tokens to this project, its manager, every network or one
 * named network. Parameter lookups try the project's config bundle before the global
 * ConfigProperties.
 */
package com.brinono.cgate.project;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.config.ConfigBundle;
import com.brinono.cgate.config.ConfigUnknownParameterException;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.tag.TagException;
import com.brinono.cgate.tag.TagUpdateException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import unnamed.HandlerRegistry;
import unnamed.ConfigProperties;
import unnamed.ParameterMethod;
import unnamed.PropertyHolder;
import unnamed.StringParameter;
import unnamed.TagModel;
import unnamed.ProjectInfo;
import unnamed.ProjectManager;
import unnamed.ConfigRegistry;
import unnamed.ParsedArgs;
import unnamed.CBusNetworkManager;

/**
 * A Project is a named database and a collection of networks that use that database.
 */
public class Project extends PropertyHolder {

	/**
	 * Set once by the constructor; the same value is the HandlerRegistry key, the settings name
	 * after "//" and the TagModel's projectName.
	 */
	public String name = null;
	/**
	 * The URL string given to the last successful load, or null when that load used the default
	 * project file; save(null) writes back to it.
	 */
	public String fileName = null;

	public TagModel database = null;

	public CBusNetworkManager networkManager = null;

    /**
     * These values index stateNames, so they must stay 0 to 3 in the same order as that array.
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_STOPPING = 2;
    public static final int STATE_STARTING = 3;

	public int state = STATE_STOPPED;

    public static final String[] stateNames = {
		"stopped",
		"started",
		"stopping",
		"starting"
    };

	public ConfigBundle config = new ConfigBundle();

    /**
     * Registered with the parameters in the constructor; start() refreshes the value from the
     * manager's network names, and leaves the last value in place once close has nulled the
     * manager.
     */
    public StringParameter networksTag = new StringParameter(
    		"Networks",
    		"List of networks for this project",
    		2,
    		8,
    		new ParameterMethod() {
				@Override
				public final void start() {
					if(networkManager != null)
						networksTag.value = networkManager.getNetworkNames();
				}
    		},
    		"");


	/**
	 * The name is not checked here; validateName is a separate step callers can apply first.
	 */
	public Project(String name) {

		parameters.addParameter(networksTag);

		this.name = name;
		settings.setName("//" + name);
		networkManager = new CBusNetworkManager(this);
		HandlerRegistry.register(name, this);
	}

	public static String identity(String in) { return in; }


	/**
	 * Strips a leading "//" and one trailing "/", then accepts only the allowed characters:
	 * "//home/" gives "home" and "my home" gives null. "//" becomes empty, charAt(-1) throws, and
	 * the catch turns that into null.
	 */
	public static String validateName(String name) {
		try {
			if(name == null || name.length() == 0) return null;
			String out = new String(name);

			if(out.startsWith("//")) out = out.substring(2);

			if(out.charAt(out.length()-1) == '/')
				out = out.substring(0, out.length()-1);
			// Only letters, digits, '-' and '_' are accepted.
			for(int i=0; i<out.length(); i++) {
				char c = out.charAt(i);
				if(!Character.isLetterOrDigit(c) && c != '-' && c != '_')
					return null;
			}

			return out;
		} catch (Exception e) { return null; }
	}
		
	/**
	 * Reuses the existing TagModel when there is one, so a reload refills the same object.
	 * fileName and database change only after both loads succeed. initNetworks runs last so that
	 * the networks see the new data.
	 */
	public synchronized final void load(String filename) throws ProjectException { // filename can be null
		// create from file
		TagModel tagModel = (database != null)?database:new TagModel();
		tagModel.logContext = settings;
		tagModel.projectName = name;


		URL url = null;
		// The name must be a full URL with a scheme, such as "file:/..."; a bare path throws
		// MalformedURLException here.
		if(filename != null) {
				try {
					url = new URL(filename);
				} catch (MalformedURLException e) {
					throw new ProjectException("Can't parse filename: "+ filename);
				}
		} else {
			try {
				url = ProjectManager.getProjectFile(name).toURL();
			} catch (Exception e) {
				throw new ProjectException("Can't access file: "+ e.getMessage());
			}
		}

		try {
			tagModel.load(name, url);
			tagModel.loadConfig(config);
		} catch (TagException e) {
			throw new ProjectException(e.getMessage());
		}
		this.fileName = filename;
		database = tagModel;

		networkManager.initNetworks();
}

	public synchronized final void save(URL url) throws ProjectException {

		// A null url means save back to the file name given to the last load, or to the
		// project's default file when the last load used it.
		if(url == null) {
			try {
				url = (fileName != null) ? new URL(fileName) : ProjectManager.getProjectFile(name).toURL();
			} catch (Exception e) {
				throw new ProjectException("Can't access file: "+ e.getMessage());
			}
		}

		try {
			// ProjectException is not a TagException, so this one passes straight through the
			// catch below.
			if(database != null)
				database.save(url);
			else throw new ProjectException("No project database to save");

		} catch (TagException e) {
			throw new ProjectException(e.getMessage());
		}
	}

	/**
	 * Recreates the manager after close; if startNetworks throws, state is left at STATE_STARTING.
	 */
	public synchronized final void start() throws ProjectException{
		if(networkManager == null) {
			networkManager = new CBusNetworkManager(this);
		}
		state = STATE_STARTING;
		networkManager.startNetworks();
		state = STATE_STARTED;
	}

	public synchronized final void stop() throws ProjectException {
		// With no manager the call does nothing and state stays as it was.
		if(networkManager != null) {
			state = STATE_STOPPING;
			networkManager.stopNetworks();
			state = STATE_STOPPED;
		}
	}

	/**
	 * After close the config is null, so getParameter uses only global values and hasParameter
	 * asks ConfigRegistry.
	 */
	public final void close() throws ProjectException {
		{
			// stop must run before the manager is nulled, because it needs the manager to stop the
			// networks.
			stop();
			networkManager = null;
			config = null;
			if(database != null)
				database.clear();
			database = null;
		}

	}

	public final String getName() { return name; }


	/**
	 * Example: with the default "networks.txt", project "home" gets "home-networks.txt".
	 */
	public final String getNetworksFileName() {
		// networks.txt, prefixed with the project name unless this is the default project
		String def = ConfigProperties.getParameter("networks-file", "networks.txt");
		if(name != ProjectManager.getDefaultProjectName())
			def = name + "-" + def;
		return def;
	}


	/**
	 * Counts only running networks, and gives 0 after close.
	 */
	public final int getNetworkCount() {
		if (networkManager != null) {
			return networkManager.countRunning();
		}
		return 0;
	}

	/**
	 * Returns the manager's own networks field rather than a copy, or null after close;
	 * getNetworkList returns an empty list instead.
	 */
	public final Vector getNetworks() {

		if(networkManager != null)
		return networkManager.networks;
		return null;
	}

	public final CBusNetworkManager getNetworkManager() {
		return networkManager;
	}

	public final TagModel getDatabase() {
		return database;
	}

	public final void setDatabase(TagModel model) {
		database = model;
	}


	/**
	 * With no tokens left, the project itself is the target, and "cbus" selects the manager. An
	 * optional "p" sets sendHcp2 for the rest of the parse. "*" must be the last token and adds
	 * every network. Any other token names a network, which parses the remaining tokens:
	 * "p","254",... sends the remaining tokens to network "254" with sendHcp2 set to true.
	 */
	@Override
	public final void accept(
			StringTokenizer addressTokens,
			boolean sendHcp2,
			ParsedArgs args, final boolean strict, final String applicationTag) throws AddressParseException {

		if(!addressTokens.hasMoreTokens()) {
			args.add(this);
			return;
		}

		String next = addressTokens.nextToken();

		// "cbus" is matched case-sensitively, while "p" ignores case.
		if(next.equals("cbus")) {
			args.add(networkManager);
			return;
		}

		try {
			if(next.equalsIgnoreCase("p")) {
				sendHcp2 = true;
				next = addressTokens.nextToken();
			}
		} catch (NoSuchElementException e) {
			throw new AddressParseException("Bad address (not enough tokens)");
		}

		if(next.equals("*")) {
			if(addressTokens.hasMoreTokens()) throw new AddressParseException("Bad wildcard");

			// A wildcard with no manager adds nothing and returns without error, whereas a named
			// network throws.
			if(networkManager != null) {
				Vector networks = networkManager.networks;

				if(networks != null) {
					for(Enumeration e = networks.elements(); e.hasMoreElements(); ) {
						args.add((CBusNetwork)e.nextElement());
					}
				}
			}
			return;
		}

		if(networkManager != null) {
			CBusNetwork network = networkManager.getNetwork(next);
			if(network == null)
				throw new AddressParseException("Network not found");
			else
				network.accept(addressTokens, sendHcp2, args, strict, applicationTag);
		} else
			throw new AddressParseException("Network not found");
	}

	public final int getLevel(String group, String applicationTag) throws NumberFormatException {
		if(database != null) {
			return database.getLevelValue(group, applicationTag);
		}
		throw new NumberFormatException("No level tag");
	}

	/**
	 * Only applies the database's units to the network; it does not add the network to the
	 * manager.
	 */
	public final void addNetwork(CBusNetwork network) {
		if(database != null) database.applyUnitsTo(network);
	}

	public final ProjectInfo getProjectInfo() {
		return new ProjectInfo(name, getProjectStateName());
	}

	/**
	 * Relies on state holding one of the four constants.
	 */
	private String getProjectStateName() {
		return stateNames[state];
	}

	/**
	 * Builds a fresh TagModel and replaces the field; the previous model is not cleared here.
	 */
	public final void createDatabase() {
		TagModel db = new TagModel();
		db.logContext = settings;
		db.projectName = name;
		db.createProject(name);
		database = db;
	}

	/**
	 * Does nothing when there is no database.
	 */
	public final void updateUnitTags(CBusNetwork network, CBusUnit unit) throws ProjectTagUpdateException {
		if(database != null) {
			try {
				database.updateUnit(network, unit, null);
			} catch ( TagUpdateException e) {
				throw new ProjectTagUpdateException(e.getMessage());
			}
		}
	}

	public final void updateNetworkTags(CBusNetwork network) throws ProjectTagUpdateException {
		if(database != null) {
			try {
				database.updateNetwork(network, null, false);
			} catch ( TagUpdateException e) {
				throw new ProjectTagUpdateException(e.getMessage());
			}
		}
	}

	public final List getNetworkList() {
		// Reading the field once means a concurrent close, which is not synchronized, cannot null
		// it between the check and the return.
		CBusNetworkManager nm = networkManager;
		return (nm != null)?nm.networks:new ArrayList();
	}

	/**
	 * Gets the configuration bundle associated with this project.
	 */
	public final ConfigBundle getConfig() { return config; }


	/**
	 *  Returns the parameter value from the project configuration,
	 *  falling back to the global value or defaultValue.
	 */
	public final String getParameter(String name,
			String defaultValue) {

		// config is null after close, so only the global lookup remains.
		if(config != null)
			try {
				return config.getParameterValue(name);
			} catch (ConfigUnknownParameterException e) {
				// not found
			}

		return ConfigProperties.getParameter(name, defaultValue);

	}

	/**
	 *  Returns the parameter value, or null if it is not set.
	 */
	public final String getParameter(String name) {
		// The cast selects the two-argument overload.
		return getParameter(name, (String) null);
	}

	public final boolean hasParameter (String name) {
		if(config != null) return config.hasParameter(name);

		return ConfigRegistry.hasParameter(name);
	}

	/**
	 * Saves the configuration into the database.
	 * 
	 * @throws ProjectException
	 */
	public final void saveTags() throws ProjectException {
		if(database == null) throw new ProjectException("No database to save into");
		try {
			// Copies the config bundle into the database; flushDatabase does the reverse.
			database.saveConfig(config);
		} catch (TagException e) {
			throw new ProjectException(e.getMessage());
		}
	}

	public final void flushDatabase() throws ProjectException {
		if(database == null) throw new ProjectException("No database to save into");
		try {
			// Reloads the bundle from the database, so unsaved changes to config are replaced.
			database.loadConfig(config);
		} catch (TagException e) {
			throw new ProjectException(e.getMessage());
		}
	}
}

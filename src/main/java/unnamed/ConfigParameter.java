package unnamed;

import com.brinono.cgate.config.ConfigBundle;
import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.config.ConfigUnknownParameterException;

/** This class is an individual configuration parameter. Parameters are
 *  specified by name, and have values and optional descriptions.
 */
public final class ConfigParameter
{
	/** The parameter name */
	public	String	name = null;

	/** The value in the saved project file */
	public	String	saved = null;

	/** The parameter value */
	public	String	value = null;

	/** The parameter description */
	public	String	description = null;

	/** Parameter scope: unknown */
	public	static final int SCOPE_UNKNOWN = 0;

	/** Parameter scope: global */
	public	static final int SCOPE_GLOBAL = 1;

	/** Parameter scope: project */
	public	static final int SCOPE_PROJECT = 2;

	/** Parameter scope: network */
	public	static final int SCOPE_NETWORK = 3;

	/** The parameter scope */
	private	int scope = 0;

	/** Scope names */
	public String[] scopenames = {"unknown","global","project","network"};

	/** Application mode: unknown */
	public	static final int APPLY_UNKNOWN = 0;

	/** Application mode: restart */
	public	static final int APPLY_RESTART = 1;

	/** Application mode: close/open */
	public	static final int APPLY_CLOSE_OPEN = 2;

	/** Application mode: immediate */
	public	static final int APPLY_IMMEDIATE = 3;

	/** The parameter application mode */
	private	int applyMode = 0;

	/** Apply mode names */
	public String[] applyModeNames = {"unknown","restart","closeopen","immediate"};

	/** Parameter application mode - always apply the parameter, do not compare with previous value */
	public static final int MODE_ALWAYS = 0;

	/** Parameter application mode - only apply the parameter if it has been changed */
	public static final int MODE_ON_CHANGE = 1;

	/** The application mode */
	private int mode = 0;

	/**
	 * Creates a new parameter.
	 */
	private ConfigParameter(String name, String value, String description, int scope, int applyMode, int mode)
	{
		// The constructor is private, so register and copy are the only ways to create a
		// parameter.
		this.name = name;
		this.value = value;
		// saved starts equal to value, so a new parameter has no pending change
		// until value is changed.
		this.saved = value;
		this.description = description;
		this.scope = scope;
		this.applyMode = applyMode;
		this.mode = mode;
	}

	/** Return the parameter value */
	public final String getValue() {return value;}

	/** Get the description */
	public final String getDescription() {return description;}

	/** Returns the parameter name */
	public final String getName() {return name;}

	/** Get the scope */
	private int getScope() {return this.scope;}

	/** Return the value as specified in the project file */
	public final String getSaved() {return saved;}

	/** Set the value */
	private void setValue(String val) {value = val;}

	/** Set the description */
	private void setDescription(String desc) {description = desc;}

	/** Set the name */
	private void setName(String name) {this.name = name;}

	/** Set the scope */
	private void setScope(int scope) {this.scope = scope;}

	/** Set the value as specified in the project file */
	public final void setSaved(String file) {saved = file;}

	/** Get the application mode */
	private int getApplyMode() {return this.applyMode;}

	/** Set the application mode */
	private void setApplyMode(int mode) {applyMode = mode;}

	/** Get the update mode */
	private int getMode() {return this.mode;}

	/** Set the update mode */
	private void setMode(int mode) {this.mode = mode;}

	/** Returns true if this parameter should be applied (always, or if on-change mode and the value has changed) */
	public final boolean shouldApply()
	{
		switch (mode)
		{
		case MODE_ALWAYS:
			return true;
		case MODE_ON_CHANGE:
			if (value == null ? saved != null : !value.equals(saved))
				return true;
			return false;
		default:
			// any other update mode is treated as always
			return true;
		}
	}

	/** Returns true for project or network scoped parameters
	 */
	public final boolean isNetworkScoped()
	{
		// Global and unknown scopes return false.
		return (scope == SCOPE_PROJECT || scope == SCOPE_NETWORK);
	}

	/** creates a new parameter and adds it to the config. */
	public static void register(
				 ConfigBundle bundle,
				 String name,
				 String description,
				 String defaultValue,
				 int scope,
				 int applyMode,
				 int mode) throws ConfigException {

		// Only bundle and name are required; description and defaultValue may be null.
		if (name == null || bundle == null)
			throw new ConfigException("Missing bundle or name");

		// The parameter is built before the existence check but is stored only if the name is
		// still unused.
		ConfigParameter param = new ConfigParameter(name,defaultValue,
			description,scope,applyMode,mode);

		// Only ConfigUnknownParameterException marks the name as free. Any other exception from
		// getParameter propagates, and nothing is added.
		boolean exists = true;
		try
		{
			bundle.getParameter(name);
		}
		catch(ConfigUnknownParameterException e)
		{
			exists = false;
		}

		// Duplicate names are rejected rather than overwritten, so the first registration of a
		// name wins.
		if (exists)
			throw new ConfigException("Attempt to create already existing config parameter: " + name);

		// OK, parameter doesn't exist, create it
		bundle.put(name,param);
	}

	/**
	 * Returns a separate parameter with the same fields. saved is set again after construction
	 * because the constructor copies value into saved.
	 */
	public final ConfigParameter copy()
	{
		ConfigParameter res = new ConfigParameter(name,value,description,scope,applyMode,mode);
		res.setSaved(saved);
		return res;
	}

	/** Return the parameter application mode name.
	 */
	public final String getApplyModeName()
	{
		// applyMode indexes the names array directly, so it must lie in 0..3 or the call throws
		// ArrayIndexOutOfBoundsException.
		return applyModeNames[applyMode];
	}

	/** Return the parameter scope name.
	 */
	public final String getScopeName()
	{
		// scope indexes the names array directly, so it must lie in 0..3 or the call throws
		// ArrayIndexOutOfBoundsException.
		return scopenames[scope];
	}
}

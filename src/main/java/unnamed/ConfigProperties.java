/*
 * Holds a static Properties table of core defaults and connects property files and lookups to
 * ConfigRegistry. Loading parses a file and pushes each key into ConfigRegistry. getParameter
 * reads back through ConfigRegistry and falls back to a default that the caller supplies. The
 * static table is created lazily by ensureProperties and shared across instances, and constructing
 * an instance puts the four core defaults back into it, overwriting any earlier values for those
 * keys.
 */
package unnamed;

import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.config.ConfigUnknownParameterException;
import com.brinono.cgate.sys.IGSysException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public final class ConfigProperties
{
	/**
	 * Public, static and initially null; each private accessor calls ensureProperties before
	 * touching it.
	 */
	public static Properties properties = null;

	public ConfigProperties()
	{
		initDefaults();
	}

	private static void initDefaults()
	{
		ensureProperties();

		// set core defaults
		properties.put("command-port",      "20023"		    );
		properties.put("event-port",        "20024"        );

		properties.put("config-path",       "config"       );
		properties.put("macro-path",        "macros"       );
	}

	private static void saveProperties(String fileName) throws IGSysException {
		ensureProperties();

		try {
			FileOutputStream out = new FileOutputStream(fileName);
			// Writes the whole table in the standard Properties text format with the given header
			// comment. An IOException from opening or writing becomes IGSysException with code 912
			// and the file name.
			properties.store(out, "igate properties");
			out.flush();
			out.close();
		}
		catch(IOException e) {
		throw new IGSysException(912, "Can't save properties to file:" + fileName, 0, "");
		}
	}

	private static void loadProperties(String fileName) throws IGSysException, ConfigException
	{
		loadFile(fileName, false);
	}

	/**
	 * Keys are applied one at a time through ConfigRegistry. An unknown key only prints a warning
	 * for a command-line file, but in a config file it aborts the load with ConfigException, and
	 * keys applied before it stay set.
	 */
	private static void loadFile(String fileName, boolean fromCommandLine) throws IGSysException, ConfigException
	{
		Properties p = new Properties();

		try {
			File file = new File(fileName);

			if (fromCommandLine) {
				// Only a command-line file is registered as the config file, and this happens
				// before the file is opened, so it is recorded even if opening then fails.
				ConfigRegistry.setConfigFile(file);
			}

			FileInputStream in = new FileInputStream(file);
			p.load(in);
			in.close();

			// Properties enumerates keys in hash order, so ConfigRegistry receives them in an
			// order unrelated to the file's line order.
			for (Enumeration n = p.keys(); n.hasMoreElements();) {
				String key = (String)n.nextElement();
				try {
					ConfigRegistry.setParameter(key, p.getProperty(key));
				} catch (ConfigUnknownParameterException cupe) {
					if (fromCommandLine) {
						System.err.println("Warning: " + cupe.getMessage());
					} else {
						// if in the config file
						throw new ConfigException("Error: " + cupe.getMessage() + " reading config file " + fileName);
					}
				}
			}
		}
		catch(IOException e) {
		// Failures in opening, reading or closing all become code 913, and the message of the
		// original IOException is dropped.
		throw new IGSysException(913, "Can't load properties from file:" + fileName, 0, "");

		}
	}

	/**
	 * Queries ConfigRegistry, not the local properties table. An unknown key is logged and then
	 * treated like a null value. For example, getParameter("x", "500") returns "500" when "x" is
	 * unregistered or null; otherwise it returns the value's toString().
	 */
	public static String getParameter(String key, String def) {
		Object value = null;

		try {
			value=ConfigRegistry.getParameter(key);

		} catch (ConfigUnknownParameterException cse) {
			// log any exceptions
			Log.logEvent(8, 799, null, "config parameter " + key + " not found");
		}

		if (value == null) {
			return (def);
		} else {
			return (value.toString());
		}
	}

	public static String getParameter(String key) {
		// The default is null, so callers must handle a null return for unknown or unset keys.
		return getParameter(key, null);
	}



	private static void setParameter(String key, String value) {
		ensureProperties();
		properties.setProperty(key, value);
	}

	private static Enumeration parameterNames() {
		Enumeration en;

		ensureProperties();
		en = properties.propertyNames();

		return(en);
	}

	private static void ensureProperties() {
		if (properties == null) {
			properties = new Properties();
		}
	}

}   // end of ConfigProperties class

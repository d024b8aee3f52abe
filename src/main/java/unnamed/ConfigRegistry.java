/*
 * Keeps one process-wide parameter bundle, filled with defaults when the class loads, and lets
 * commands read, set and persist its values. Values arrive either from single set calls or from a
 * properties file read by loadConfigFile, which checks every key against the registered parameters
 * before applying any. saveConfigFile writes the bundle back through a temporary file and keeps
 * the previous file as a '.0' backup. Client-supplied file names are resolved under the
 * config-path directory and must canonically stay inside it. configBundle and configFile are
 * public static fields shared by every caller.
 */
package unnamed;

import com.brinono.cgate.config.ConfigBundle;
import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.config.ConfigFileNotFoundException;
import com.brinono.cgate.config.ConfigUnknownParameterException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public final class ConfigRegistry {

    static {
        // Runs when the class is first used, so configBundle is populated before any static method
        // body executes.
        initDefaults();
    }

    /// Preprocess the config bundle with global (default) config info
    /// so it's ready when the config works starting
    public static void initDefaults() {
        // A fresh bundle replaces any existing one, so calling this again discards every value set
        // since. A failure while registering defaults is only printed, which leaves in place
        // whatever defaults were registered before the failure.
        configBundle = new ConfigBundle();
        try {
            ConfigDefaults.registerDefaults(configBundle);
        } catch (ConfigException e) {
            System.err.println("Error: Config exception in defaults: " + e.getMessage());
        }
    }

    /// Set the parameter with the specified name to the specified value
    /// the parameter should be registered in the config bundle
    public static void setParameter(String name, String value) throws ConfigException {
        // The defaults are rebuilt lazily if the bundle was cleared, so a set never fails just
        // because no bundle exists.
        if (configBundle == null) {
            initDefaults();
        }
        configBundle.setParameterValue(name, value);
    }

    /// Get the parameter with the specified name from the config bundle
    public static String getParameter(String name) throws ConfigUnknownParameterException {
        if (configBundle == null) {
            initDefaults();
        }
        return configBundle.getParameterValue(name);
    }

    /**
     * Unlike the getters above, this does not rebuild the defaults, so with no bundle every name
     * is reported as unknown.
     */
    public static boolean hasParameter(String name) {
        if (configBundle != null) {
            return configBundle.hasParameter(name);
        }
        return false;
    }

    /// Get the names of all registered parameters, or null if there is no config bundle
    public static Iterator getParameterNames() {
        // Names come back sorted, which is the same order saveConfigFile writes them.
        if (configBundle != null) {
            return configBundle.sortedKeyIterator();
        }
        return null;
    }

    /// Get the specified parameter object from the config bundle
    public static ConfigParameter getParameterEntry(String name) throws ConfigException {
        // This throws rather than rebuilding the defaults, so setParameterInBundle and
        // isParameterSet get a ConfigException when the bundle is null.
        if (configBundle != null) {
            return configBundle.getParameter(name);
        } else
            throw new ConfigException("No global parameters available");
    }

    /// Set the value for the specified parameter
    /// if the scope of this parameter is NETWORK and if a valid bundle is
    /// specified, the parameter copied into the bundle with the correct value
    /// otherwise just the GLOBAL config's version of the parameter is changed
    public static void setParameterInBundle(String name, String value, ConfigBundle bundle) throws ConfigException {
        // The global entry is looked up first, so an unknown name fails here before any bundle is
        // touched.
        ConfigParameter parameter = getParameterEntry(name);
        // A network-scoped parameter gets a copy holding the new value, placed in the supplied
        // bundle, and the global entry stays unchanged. With a null bundle, or for any other
        // scope, the shared global entry's saved value is overwritten in place. For example, a
        // network-scoped name set with a project bundle changes only that project.
        if (parameter.isNetworkScoped() && (bundle != null)) {
            ConfigParameter newParameter = parameter.copy();
            newParameter.saved = value;
            bundle.put(name, newParameter);
        } else
            parameter.saved = value;
    }

    /// load a properties (config file) file from disk and apply the parameter
    /// values to the internal configBundle, if the file contains settings that
    /// correspond to config parameters already registered
    ///
    /// @throws ConfigFileNotFoundException if the specified file is not found on the filesystem or is not readable
    /// @throws ConfigUnknownParameterException if the file contains parameters not valid for the version of the server, and if strict=true
    public static ValueHolder loadConfigFile(String filename, boolean strict) throws ConfigException {
        // The holder starts flagged true, and values collects one "Invalid key" message per
        // dropped key. flagged is cleared below when any key was dropped.
        ValueHolder valueHolder = new ValueHolder(true);
        valueHolder.values = new Vector();
        File configFile = resolveConfigFile(filename);
        // resolveConfigFile falls back to the configured or default file when the name is null, so
        // only client-supplied names are checked against the config directory.
        if (filename != null) {
            checkInConfigDirectory(configFile);
        }
        Properties properties = new Properties();
        try {
            FileInputStream fileInputStream = new FileInputStream(configFile);
            properties.load(fileInputStream);
            fileInputStream.close();
        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before its parent IOException, so a missing or
            // unreadable file gets its own exception type.
            throw new ConfigFileNotFoundException();
        } catch (IOException e) {
            throw new ConfigException("Can not read config file " + configFile.getAbsolutePath() + " (" + e.getMessage() + ")");
        }
        //== Scan Properties for Unknown Keys ==
        Enumeration propertyEnumeration = properties.keys();
        // Every key is checked before any value is applied, so in strict mode a single unknown key
        // aborts the load with nothing changed. Unknown keys are gathered here rather than removed
        // at once, so properties is never modified while its keys are being enumerated.
        Vector invalidKeys = new Vector();
        while (propertyEnumeration.hasMoreElements()) {
            String param = (String) propertyEnumeration.nextElement();
            if (!configBundle.hasParameter(param)) {
                if (strict) {
                    throw new ConfigUnknownParameterException("Parameter " + param + " is not valid, no properties loaded from file");
                }
                invalidKeys.add(param); //strict is false
            }
        }

        // In lenient mode, unknown keys are dropped instead of applied. For example, a file with
        // keys a, b and zz, where zz is unregistered, applies a and b and records "Invalid key :
        // zz".
        if (invalidKeys.size() > 0) {
            valueHolder.flagged = false;
            Iterator invalidKeysIerator = invalidKeys.iterator();
            while (invalidKeysIerator.hasNext()) {
                String invalidKey = (String) invalidKeysIerator.next();
                properties.remove(invalidKey);
                valueHolder.values.add("Invalid key : " + invalidKey);
            }
        }

        propertyEnumeration = properties.keys();
        while (propertyEnumeration.hasMoreElements()) {
            // Passing a null bundle to setParameterInBundle means every loaded value lands on the
            // global entry, whether it is network scoped or not.
            String param = (String) propertyEnumeration.nextElement();
            String propValue = properties.getProperty(param);
            //= Set the parameter's value to the value read from file =
            setParameterInBundle(param, propValue, null);
        }

        return valueHolder;
    }

    /// Write out the configuration bundle to file
    public static void saveConfigFile(String filename) throws ConfigException {
        // Saving does not rebuild missing defaults; a missing bundle is an error.
        if (configBundle == null) {
            throw new ConfigException("no global config available");
        }

        File configFile = resolveConfigFile(filename);
        if (filename != null) {
            checkInConfigDirectory(configFile);
        }
        // An existing file that cannot be written is refused up front, before any temporary file
        // is created.
        if (configFile.exists() & !configFile.canWrite()) {
            throw new ConfigException("Unable to overwrite config file " + configFile.getAbsolutePath());
        }

        // The previous file is kept as "<name>.0", and any older backup is deleted just before the
        // rename.
        File backupFile = new File(configFile.getAbsolutePath() + ".0");

        File parentDir = configFile.getParentFile();
        File tmpFile = null;
        try {
            // The temporary file is created in the target's own directory, so the final rename
            // never has to move it to another directory.
            tmpFile = File.createTempFile("temp", "conf", parentDir);
        } catch (IOException e) {
            throw new ConfigException("Unable to create temporary file: " + e.getMessage());
        }

        try {
            PrintWriter configFileWriter = new PrintWriter(new FileOutputStream(tmpFile));
            configFileWriter.println("##C-Gate Server Global Configuration File");
            configFileWriter.println("## This file was written automatically by a command issued to the server");
            configFileWriter.println("## Created:" + new Date().toString());
            configFileWriter.println("## File name: " + configFile.getAbsolutePath());
            configFileWriter.println("## Note, backslash characters in property values must be shown as '\\\\'");
            for (Iterator parameterKeyIterator = configBundle.sortedKeyIterator(); parameterKeyIterator.hasNext(); ) {
                String parameterKey = (String) parameterKeyIterator.next();
                ConfigParameter parameter = configBundle.getParameter(parameterKey);
                // Only parameters whose shouldApply is true are written. Each one gets a commented
                // block with its description, default, scope and apply mode, followed by a
                // key=value line holding its saved value.
                if (parameter.shouldApply()) {
                    configFileWriter.println("");
                    configFileWriter.println("#### " + parameter.name + ":");
                    configFileWriter.println("# " + parameter.description);
                    configFileWriter.println("# Default Value: " + escapeValue(parameter.value));
                    configFileWriter.println("# Scope:         " + parameter.getScopeName());
                    configFileWriter.println("# Effective on:  " + parameter.getApplyModeName());
                    configFileWriter.println("###");
                    // escapeValue doubles backslashes because Properties.load treats a backslash
                    // as an escape, so a value like C:\dir is written as C:\\dir and reads back
                    // unchanged.
                    configFileWriter.println(parameterKey + "=" + escapeValue(parameter.saved));
                }
            }
            configFileWriter.println("## End of configuration file");
            configFileWriter.flush();
            configFileWriter.close();
            //==Create backup and move tmp config file==
            backupFile.delete();
            // The old backup is deleted first because File.renameTo may fail when the destination
            // already exists. The current file then becomes the backup, and the temporary file
            // takes its place. If either rename fails, the temporary file is removed and the save
            // reports an error.
            if (configFile.exists()) {
                if (!configFile.renameTo(new File(configFile.getAbsolutePath() + ".0"))) {
                    tmpFile.delete();
                    throw new ConfigException("Unable to replace existing config file " + configFile.getAbsolutePath());
                }
            }
            if (!tmpFile.renameTo(configFile)) {
                tmpFile.delete();
                throw new ConfigException("Unable to replace existing config file " + configFile.getAbsolutePath());
            }
        } catch (IOException e) {
            throw new ConfigException("Config save failed: " + e.getMessage());
        }
    }

    /// Translate a filename supplied by a client into a  filename/path for the OS
    /// assuming that relative filenames are always relative to the common config directory
    private static File resolveConfigFile(String filename) {
        // A null name means the file given to setConfigFile, or the default file name inside
        // config-path when none was set.
        if (filename == null) {
            if (configFile == null) {
                return new File(ConfigProperties.getParameter("config-path"), "C-GateConfig.txt");
            } else
                return configFile;
        }

        // Any non-null name is joined under config-path; checkInConfigDirectory then rejects names
        // that climb out of it, such as "../x".
        return new File(ConfigProperties.getParameter("config-path"), filename);
    }

    /// Make sure a file resolved from a client supplied name lies within the config directory
    private static void checkInConfigDirectory(File file) throws ConfigException {
        String path;
        String base;
        try {
            // Both paths are canonicalised, so ".." segments and symbolic links are resolved
            // before the comparison. The "." child makes base the directory itself.
            base = new File(ConfigProperties.getParameter("config-path"), ".").getCanonicalPath();
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new ConfigException("Can not resolve config file " + file.getPath() + " (" + e.getMessage() + ")");
        }
        // The trailing separator stops a sibling such as "/cfg2/x" from matching the base "/cfg".
        // A base that already ends in a separator, such as a filesystem root, is used as is.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.startsWith(prefix)) {
            throw new ConfigException("Config file " + file.getPath() + " is not in the config directory");
        }
    }

    private static File getConfigFile() {
        return configFile;
    }

    public static void setConfigFile(File argConfigFile) {
        configFile = argConfigFile;
    }

    /// return true if the specified parameter is network scoped,
    /// false if it is not or cannot be found
    public static boolean isParameterSet(String parameter) {
        // Returns the named parameter's network-scope flag, and returns false instead of throwing
        // when the name is unknown or no bundle exists.
        try {
            ConfigParameter configParameter = getParameterEntry(parameter);
            return configParameter.isNetworkScoped();
        } catch (ConfigException e) {
            return false;
        }
    }

    /**
     * Null is written as an empty value. Each backslash becomes two, so "a\b" is written as
     * "a\\b"; every other character is copied unchanged.
     */
    private static String escapeValue(String value) {
        if (value == null)
            value = "";
        StringBuffer escaped = new StringBuffer();

        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '\\')
                escaped.append("\\\\");
            else
                escaped.append(ch);
        }

        if (escaped.length() > 0)
            return escaped.toString();
        else
            return "";
    }

    /**
     * This field has no initializer, so the bundle assigned by the static block above survives
     * class initialisation; adding "= null" here would wipe it after the block runs.
     */
    public static ConfigBundle configBundle;
    /**
     * While this stays null, resolveConfigFile uses the default file name under config-path.
     */
    public static File configFile = null;
}

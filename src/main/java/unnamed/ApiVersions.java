/*
 * Keeps one shared, lazily filled list of API entries, each a name, a version string and a label,
 * and lets callers walk the list or look up one entry by name. The first call to either
 * synchronized accessor fills the static list. On a pre-release build with the config switch set,
 * it is filled from an API file. Otherwise it comes from the fixed table built here. Because both
 * accessors hold the class lock while loading, only one thread ever fills the list. The public
 * apiVersions field itself can still be reached without that lock.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Container for API versions.
 *
 */
public final class ApiVersions
{
	/**
	 * Array of versions
	 */
	public static ArrayList apiVersions=null;

	/**
	 * The list is created before either branch runs, so a file read that fails part way still
	 * leaves a non-null list, and the null checks in the accessors never trigger a second load.
	 */
	private static void loadVersions()
	{
		// Create list
        apiVersions=new ArrayList();

        String preReleaseApiFile;
	    // The && short-circuits, so the config parameter is only read on pre-release builds. A
	    // missing parameter defaults to "no", and the match ignores case, so "YES" also selects
	    // the file.
	    if (BuildInfo.isPreRelease() && (preReleaseApiFile = ConfigProperties.getParameter("prerelease.use-api-file","no")).equalsIgnoreCase("yes")) {
            readApiVersions();
        } else {
            registerVersions();
        }
	}

	/**
	 * Insertion order here is the order listVersions yields. findVersion returns the first name
	 * match, so a repeated name added later would never be found.
	 */
	private static void registerVersions()
	{
        // CCP and SCP
        apiVersions.add(createVersion("event" , "1.3", "new and changed messages"));
        apiVersions.add(createVersion("ccp" , "1.1", "network state change"));
        apiVersions.add(createVersion("scp" , "1.0", "initial version"));

		// Schema
		apiVersions.add(createVersion("schema-tag" , "1.2", "DBVersion updated to 2.2"));
		apiVersions.add(createVersion("schema-unitspec" , "1.0", "initial version"));
		apiVersions.add(createVersion("schema-patch" , "1.0", "initial version"));
        apiVersions.add(createVersion("schema-cbusunits" , "1.0", "initial version"));
        apiVersions.add(createVersion("schema-transform" , "1.0", "initial version"));
        apiVersions.add(createVersion("schema-applications" , "1.0", "initial version"));

		// Applications
		apiVersions.add(createVersion("obj-application" , "1.4", "security and aircon applications"));
		apiVersions.add(createVersion("obj-application-lighting" , "1.1", "descriptive error messages"));
		apiVersions.add(createVersion("obj-application-network" , "1.1", "descriptive error messages"));
		apiVersions.add(createVersion("obj-application-temperature" , "1.1", "descriptive error messages"));
		apiVersions.add(createVersion("obj-application-aircon" , "1.1", "descriptive error messages"));
		apiVersions.add(createVersion("obj-application-trigger" , "1.1", "descriptive error messages"));
		apiVersions.add(createVersion("obj-application-enable" , "1.1", "descriptive error messages"));
		apiVersions.add(createVersion("obj-application-ereport" , "1.2", "EREPORT MESSAGE command, descriptive errors, support for quotes"));
		apiVersions.add(createVersion("obj-application-security" , "1.1", "descriptive error messages"));
		apiVersions.add(createVersion("obj-application-accesscontrol" , "1.1", "descriptive error messages"));
		apiVersions.add(createVersion("obj-application-clock" , "1.1", "descriptive errors, support for quotes"));
		apiVersions.add(createVersion("obj-application-telephony" , "1.1", "descriptive error messages"));
        apiVersions.add(createVersion("obj-application-measurement" , "1.0", "initial version"));
        apiVersions.add(createVersion("obj-application-identify" , "1.1", "descriptive error messages"));

		// Units
		apiVersions.add(createVersion("obj-unit" , "1.6", "new unit classes"));
		apiVersions.add(createVersion("obj-network" , "1.1", "new parameters showing memory usage"));

		// Command Interface
		apiVersions.add(createVersion("cmd-syntax" , "1.0", "initial version"));
		apiVersions.add(createVersion("cmd-project" , "1.2", "support for quotes"));
		apiVersions.add(createVersion("cmd-pp" , "1.4", "support for quotes"));
		apiVersions.add(createVersion("cmd-net" , "1.2", "NET LOAD DB updates existing networks"));
		apiVersions.add(createVersion("cmd-port" , "1.1", "new PORT REFRESH command"));
		apiVersions.add(createVersion("cmd-file" , "1.1", "support for quotes"));
		apiVersions.add(createVersion("cmd-general" , "1.2", "new LOGOUT command, changes to tagname addressing"));
		apiVersions.add(createVersion("cmd-db" , "1.3", "new DBTAGLIST command and changes to addressing"));
		apiVersions.add(createVersion("cmd-transform" , "1.2", "improved parsing of parameters"));

		// APIs
		apiVersions.add(createVersion("topology" , "1.0", "initial version"));
		apiVersions.add(createVersion("calculator" , "1.1", "includes AlternativeCatalogNumbers"));
		apiVersions.add(createVersion("config" , "1.3", "support for quotes"));
		apiVersions.add(createVersion("access" , "1.0", "initial version"));

    }

    /**
     * Fill the version list from the API file; errors are ignored.
     */
    private static void readApiVersions() {
        try {
            // The reader fills the shared list in place. Any exception is swallowed, so entries
            // added before a failure stay and the list may end up partial or empty.
            ApiVersionReader.readApiVersions(apiVersions);
        } catch (Exception iooe) {
            // Ignore an unreadable API file
        }
    }

	private static NetVarEntry createVersion(String name, String version, String label)
	{
        // Each call builds a new entry. No check is made for a name that is already in the list.
        NetVarEntry entry = new NetVarEntry(name, version, label);
        return entry;
	}

	/**
	 * List API versions.
	 */
	public static synchronized Iterator listVersions()
	{
		// The check runs under the class lock, so two threads arriving together cannot both load.
		if (apiVersions==null)
		{
			loadVersions();
		}
        // The iterator walks the shared list itself rather than a copy, so a change made through
        // it is seen by every later caller.
        return apiVersions.listIterator();
	}

	/**
	 * Find API version
	 * @param name API name
	 * @return Matching version entry or null if none
	 */
	public static synchronized NetVarEntry findVersion(String name)
	{
		if (apiVersions==null)
		{
			loadVersions();
		}
        // This is a linear, case-insensitive scan in insertion order. A null name matches nothing,
        // because equalsIgnoreCase(null) is false, so it returns null.
        Iterator iter = apiVersions.listIterator();
		while (iter.hasNext()) {
                NetVarEntry var= (NetVarEntry) iter.next();
                // For example, findVersion("CMD-PP") matches the "cmd-pp" entry and returns its
                // version "1.4".
                if (var.name.equalsIgnoreCase(name))
                    return var;
            }
		return null;
	}

}

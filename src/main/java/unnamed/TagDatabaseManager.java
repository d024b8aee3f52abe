/*
 * Maps tag names and object paths to each other through the tag database of a project. The project
 * comes from a "//NAME/" address prefix, or else from the default name the caller passes. The
 * constructor installs this instance as the resolver of AddressResolver and TagNode, so lookups
 * made through those classes reach it only after one has been built. run then builds the DB
 * commands and the learn updater. Every lookup runs findDatabase, then findDatabaseByName, then
 * one TagModel method, and gives null as soon as no database is found.
 */
package unnamed;

import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

/**
 * The tag-manager: finds the tag database of a project, resolves tag names for addresses and
 * for display, and registers the DB commands when its thread runs.
 */
public final class TagDatabaseManager implements Runnable {

	/** Log source of the tag database. */
	public static TagNode registry = new TagNode();

	static {
		// The name is set once when the class loads, before any caller can get the shared node
		// through either getter.
		registry.setName("tags");
	}

	public TagDatabaseManager()
	{
		AddressResolver.addResolver(this);
		TagNode.setResolver(this);
	}

	/**
	 * Constructs the DB commands; each registers itself with the command processor. The learn
	 * updater registers itself with the lighting application.
	 */
	public final void run()
	{
		new DbAddCommand();
		new DbCopyCommand();
		new DbCreateCommand();
		new DbGetCommand();
		new DbGetMetaCommand();
		new DbGetXmlCommand();
		new DbLoadCommand();
		new DbNetworkPathCommand();
		new DbNewCommand();
		new DbRenameNetCommand();
		new DbSaveCommand();
		new DbVerifyCommand();
		new SetXmlCommand();
		new TagListCommand();
		new ValidateTagCommand();
		new LearnTagUpdater();
	}

	public static TagNode getRegistry()
	{
		return registry;
	}

	/**
	 * Returns the same shared node as getRegistry.
	 */
	public static TagNode getAddress()
	{
		return registry;
	}

	/**
	 * The database of the project an address names with a "//NAME/" prefix, else of the given
	 * default project; null when there is none.
	 */
	public static TagModel findDatabase(String defaultProject, String address)
	{
		String project = defaultProject;
		if (address != null && address.startsWith("//"))
		{
			// The search starts at index 2 to skip the leading "//". For "//HOME/254/56/1" the
			// slash is at 6 and the project is HOME. For "//HOME" with no further slash, the whole
			// rest is taken.
			int slash = address.indexOf('/', 2);
			project = slash < 0 ? address.substring(2) : address.substring(2, slash);
		}
		return findDatabaseByName(project);
	}

	public static TagModel findDatabaseByName(String project)
	{
		try {
			Project p = ProjectManager.getProject(project);
			return p.database;
		} catch (ProjectException e) {
			// A project the manager cannot supply counts as having no database rather than raising
			// an error.
			return null;
		}
	}

	public static TagModel getTagDatabase(String project)
	{
		return findDatabaseByName(project);
	}

	/**
	 * The addresses a tag name (or "!oid") stands for, or null.
	 */
	public final String[] resolve(String project, String address)
	{
		TagModel db = findDatabase(project, address);
		// The full address, prefix included, is passed to getLabels.
		return db == null ? null : db.getLabels(address);
	}

	/**
	 * The tag name of the object at a path such as "//HOME/254/56/1", or null.
	 */
	public final String getTagValue(String path)
	{
		TagModel db = findDatabase(ProjectManager.getDefaultProjectName(), path);
		return db == null ? null : db.getTagName(path);
	}

	public final String getTagValueForUnit(String path)
	{
		TagModel db = findDatabase(ProjectManager.getDefaultProjectName(), path);
		// The result is the object's oid from getOid, not its tag name.
		return db == null ? null : db.getOid(path);
	}
}

/*
 * Turns a semicolon-separated project path specification into concrete directories and project
 * file locations. Each entry may contain %USERHOME%, which is replaced by the user.home property
 * with backslashes turned into slashes. An entry may also contain %PROJECT%, which either expands
 * to every subdirectory at that point (for listing) or is replaced by a project name (for lookup).
 * The constructor resolves the specification once into projectDirs, keeping only existing
 * directories, and listProjectFiles scans those directories for XML files. findProjectDirectory
 * prefers a path that already holds name.xml, and otherwise falls back to getProjectFile's
 * location for a new project.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.StringTokenizer;

/** Holds information about the paths to be used for looking for projects
 */
public final class ProjectPaths
{
	//-------------------------------------------------------------------------
        //------------------------ constants --------------------------------------
	/** User home substitution token */
	public static final String USER_HOME_TOKEN = "%USERHOME%";
	/** Project substitution token */
	public static final String PROJECT_TOKEN = "%PROJECT%";
	/** The 'xml' extension */
	public static final String XML_EXTENSION = "xml";
	/** Path separator */
	public static final String PATH_SEPARATOR = ";";
	/** File separator */
	public static final String FILE_SEPARATOR = "/";

	//-------------------------------------------------------------------------
	//------------------------ instance variables -----------------------------
	/** Unexpanded project path specification */
	private String pathSpec = "";
	/** Resolved paths as an array of directories */
	public ArrayList projectDirs = null;
	//-------------------------------------------------------------------------
	//------------------------ public interface -------------------------------
	/** Constructor for ProjectPaths */
	public ProjectPaths(String path)
	{
		// Resolution happens only here, so projectDirs does not pick up directories created
		// afterwards.
		setPathSpec(path);
	}

	/** Strip .xml extension from a filename, returning it in upper case */
	public static String stripXmlExtension(String filename)
	{
		// Upper-casing first makes the match case-insensitive but also changes the returned name;
		// for example, "Home.Xml" becomes "HOME".
		filename = filename.toUpperCase();
		// build the extension to look for
		String xmlExt = "." + XML_EXTENSION.toUpperCase();
		// A match removes the extension plus its dot, which is four characters.
		if (filename.endsWith(xmlExt))
		{
			// strip off the '.xml'
			filename = filename.substring(0, filename.length() - XML_EXTENSION.length()-1);
		}
		return filename;
	}

	/** Append an XML extension to the given project name */
	public static String addXmlExtension(String name)
	{
		// append the extension if missing
		if (name.toLowerCase().endsWith("."+XML_EXTENSION.toLowerCase()) == false)
		{
			// The check ignores case, so "site.XML" is returned unchanged while "site" becomes
			// "site.xml".
			name += "." + XML_EXTENSION;
		}
		return name;
	}

	/** Get the users home directory */
	private static String getUserHome()
	{
		String home = System.getProperty("user.home");
		// As a regex, "\\\\" matches a single backslash, so a home such as C:\x\y becomes C:/x/y.
		return home.replaceAll("\\\\", FILE_SEPARATOR);
	}

	/** Expand the user home into a string giving the given path */
	private String expandUserHome(String path)
	{
		// Every occurrence of the token in the entry is replaced.
		return path.replaceAll(USER_HOME_TOKEN, getUserHome());
	}

	/** Return a list of subdirectories for the given directory name */
	private File[] listSubdirectories(String dirlist)
	{
		// list subdirectories under the current directory
		File dir = new File(dirlist);
		// A missing path or a plain file gives null, which callers treat as having no
		// subdirectories.
		if (dir.isDirectory())
		{
			// list all subdirectories
			return dir.listFiles(
					  new FilenameFilter()
						{
							public boolean accept(File dir, String name)
							{
								File item = new File(dir, name);
								// Only directories pass this filter, so files next to project
								// folders are never expanded.
								return item.isDirectory();
							}
						}
					  );
		}
		return null;
	}

	/** Expand a partial project directory path by substituting the
	 * wildcard chosen by the given token for each of the directories
	 * in the path.
	 */
	private ArrayList expandProjectDirs(String path, String token)
	{
		ArrayList result = new ArrayList();

		// find token in string
		int index = path.indexOf(token);
		// A path with no token left becomes a single candidate, whether or not it exists.
		if (index == -1)
		{
			// no token found, so append directory as is
			result.add(path);
			return result;
		}
		try
		{
			// token found - process
			String before = path.substring(0, index);
			String after = path.substring(index + token.length(), path.length());
			// list all subdirectories
			File dirs[] = listSubdirectories(before);
			if (dirs != null)
			{
				// enumerate each directory, substituting the token
				// for each directory name
				for(int i = 0; i < dirs.length; i++)
				{
					// Example: "/data/%PROJECT%/db" with subdirectories a and b under "/data/"
					// yields "/data/a/db" and "/data/b/db". The recursive call expands any later
					// token in the same way.
					String dirName = dirs[i].getPath() + after;
					ArrayList childItems = expandProjectDirs(dirName, token);
					result.addAll(childItems);
				}
			}			
		}
		catch (Exception ex)
		{
			// prevent merry chaos if an unexpected exception occurs.
		}
		// If an exception interrupts expansion, the candidates gathered before it are still
		// returned.
		return result;
	}

	/** Resolve the given specification for project search paths into a directory
	 * list.
	 * @param pathSpec The path specification to parse
	 */
	private ArrayList resolveDirectories(String pathSpec)
	{
		ArrayList result = new ArrayList();

		// isolate projectPath into individual paths, delimited by
		// a semicolon ';'
		StringTokenizer tokens = new StringTokenizer(pathSpec, PATH_SEPARATOR);
		// StringTokenizer skips empty entries, so ";;" or a trailing ";" adds nothing.
		while (tokens.hasMoreTokens())
		{
			String pathSpecItem = tokens.nextToken();
			// expand the user home if necessary
			pathSpecItem = expandUserHome(pathSpecItem);

			// expand the project directory into a wildcard list if necessary
			ArrayList expandedDirs = expandProjectDirs(pathSpecItem, PROJECT_TOKEN);
			for (int i = 0; i < expandedDirs.size(); i ++)
			{
				// enumerate each directory path to test for existance
				String curDir = (String)expandedDirs.get(i);
				File dir = new File(curDir);
				// Candidates that are not existing directories are dropped, so projectDirs holds
				// only directories present at resolution time.
				if (dir.isDirectory())
				{
					// directory exists - place on directory list
					result.add(dir);
				}
			}
		}
		return result;
	}

	/** Find the first path in the specification containing the project token
	 * and substitute the project name into it.
	 * @param path The path specification to parse
	 * @param projName The name of the project
	 * @return The File object for the project path, or null if no path has the token
	 */
	private File resolveProjectFile(String path, String projName)
	{
		// isolate project path and find first complete path
		// for a project name containing '%PROJECT%'
		String[] tokens = path.split(PATH_SEPARATOR);
		// String.split keeps empty entries between separators. Here the token is replaced by the
		// project name instead of being expanded.
		for(int i = 0; i < tokens.length; i ++)
		{
			// process token
			String projArg = tokens[i];
			// expand user home if found
			projArg = expandUserHome(projArg);
			// find first project token
			if (projArg.contains(PROJECT_TOKEN))
			{
				// Found project token - substitute name
				projArg = projArg.replaceAll(PROJECT_TOKEN, projName);
				File proj = new File(projArg);
				// The first entry containing the token wins, even if the resulting path does not
				// exist.
				return proj;
			}
		}
		return null;
	}

	/** Find the first path in the specification containing the project token
	 * and substitute the project name into it.
	 * @param path The path specification to parse
	 * @param projName The name of the project
	 * @return The File object for the project path, or the first path, or null if empty
	 */
	private File resolveProjectFileOrFirst(String path, String projName)
	{
		// isolate project path and find first complete path
		// for a project name containing '%PROJECT%'
		String[] tokens = path.split(PATH_SEPARATOR);
		for(int i = 0; i < tokens.length; i ++)
		{
			// process token
			String projArg = tokens[i];
			// expand user home if found
			projArg = expandUserHome(projArg);
			// find first project token
			if (projArg.contains(PROJECT_TOKEN))
			{
				// Found project token - substitute name
				projArg = projArg.replaceAll(PROJECT_TOKEN, projName);
				File proj = new File(projArg);
				return proj;
			}
		}
		// Failed to find a directory specification with a project name
		// instead take the first path
		if (tokens.length > 0)
		{
			// When no entry contains the token, the first entry itself, with the home expanded,
			// becomes the project location.
			String projArg = tokens[0];
			projArg = expandUserHome(projArg);
			File project = new File(projArg);
			return project;
		}
		// No project files or paths defined
		return null;
	}

	/** Return the directory of the first path that contains the project file
	 * @param path The path specification to parse
	 * @param projectName The name of the project - without extension
	 * @return The location of the project directory, or null
	 */
	private File resolveExistingProjectDir(String path, String projectName)
	{
		// isolate project path and find first complete path
		// for a project name containing '%PROJECT%'
		String[] tokens = path.split(PATH_SEPARATOR);
		for(int i = 0; i < tokens.length; i ++)
		{
			// process token
			String projArg = tokens[i];
			// expand user home if found
			projArg = expandUserHome(projArg);
			// find first project token
			if (projArg.contains(PROJECT_TOKEN))
			{
				// Found project token - substitute name
				projArg = projArg.replaceAll(PROJECT_TOKEN, projectName);
				// save the current directory
				File projRoot = new File(projArg);
				// Test for the existence of the project XML file
				File proj = new File(projArg + FILE_SEPARATOR + addXmlExtension(projectName));
				// The first token entry whose directory holds the project's XML file wins; for
				// example, name "site" tests <dir>/site.xml.
				if (proj.exists())
				{
					return projRoot;
				}
			}
		}
		// search again until a valid directory (that has a project of the given name)
		// is found.
		for(int i = 0; i < tokens.length; i ++)
		{
			// process token
			String projArg = tokens[i];
			// expand user home if found
			projArg = expandUserHome(projArg);
			// only paths without the project token
			if (projArg.contains(PROJECT_TOKEN) == false)
			{
				// Found simple path
				String projRoot = projArg;
				File proj = new File(projArg);
				// Plain entries are checked only after all token entries, so a token entry takes
				// priority even if it is listed later.
				proj = new File(projRoot + FILE_SEPARATOR + addXmlExtension(projectName));
				if (proj.exists())
				{
					// return the root of this directory path
					return new File(projRoot);
				}
			}
		}
		// Null tells findProjectDirectory that no existing project file was found.
		return null;
	}

	/** Return the full path location for the named project,
	 * using the first path containing the project token, or else the first path.
	 * @param name The simple name of the project alone
	 * @return the full defined path for the named project, or null
	 */
	public final File getProjectFile(String name)
	{
		// use the first project directory for the new file location
		return resolveProjectFileOrFirst(pathSpec, name);
	}

	/** Return the directory location of an existing named project,
	 * if an existing path is located, it will be returned immediately
	 * if no existing path is found, then the full location for the
	 * new project will be returned.
	 * @param name The simple name of the project alone
	 * @return the full defined path for the named project, or null
	 */
	public final File findProjectDirectory(String name)
	{
		// test for existing project file first
		File existingProject = resolveExistingProjectDir(pathSpec, name);
		// An existing project's directory wins; otherwise the location a new project would get is
		// returned.
		if (existingProject != null) return existingProject;
		// ok, use the first project file dir as a default
		return getProjectFile(name);
	}

	/** Get the project path specification */
	private String getPathSpec()
	{
		return pathSpec;
	}

	/** Set the project path specification, resolves
	 * the list of directories this path specification represents in order
	 * to find project files and directories.
	 */
	private void setPathSpec(String path)
	{
		// save path
		pathSpec = path;
		// resolve path into directories
		projectDirs = resolveDirectories(path);
	}

	/** Get the project directory list */
	public final ArrayList getProjectDirs()
	{
		// The field itself is returned, so callers share the same list object with this instance.
		return projectDirs;
	}

	/** Return a list of files in the project paths at this specification 
	 */
	public final ArrayList listProjectFiles()
	{
		ArrayList result = new ArrayList();
		// enumerate project directories for project files
		for(int i = 0; i < projectDirs.size(); i ++)
		{
			// add all project files in current directory to result list
			File sourceDir = (File)projectDirs.get(i);
			// Entries were directories when resolved but may have been removed since, hence this
			// re-check.
			if (sourceDir.isDirectory())
			{
				// add all project files to list
				File fileList[] = sourceDir.listFiles(new XmlFileFilter());
				for(int j = 0; j < fileList.length; j++)
				{
					File file = fileList[j];
					// Only regular files are kept from what XmlFileFilter accepts.
					if (file.isFile())
					{
						result.add(file);
					}
				}
				
			}
		}
		
		return result;
	}
}

/*
 * Implements FILE DIR by listing one directory on the server, defaulting to the working directory.
 * It sends a 304 header with the canonical path and the entry count, then one 305 line per entry
 * with its name, size and modification time. Entries are sorted in File order, and any failure
 * becomes a 408 response.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;

/** Class to implement the FILE DIR command. */
public final class DirectoryListCommand extends CommandBase
{
	//-------------------------------------------------------------------------
	//------------------------ public interface -------------------------------
	/** Constructor */
	public DirectoryListCommand()
	{
		accessControl = new AccessLevel(5);
		helpLines = new String[]
		{
			"Syntax:  FILE DIR [<directory-name>]",
			"Return a list of files in the given directory.",
		};
		description = "Return a list of directory contents for the given directory";
	}

	@Override
	public final boolean execute
	(
		CommandContext inContext,
		StringTokenizer inLine, 
		CommandSession inSession
	)
	{
		// Extract directory name
		String dirName = nextArgOrEmpty(inLine);
		if (dirName == null)
		{
			// With no argument, the process working directory is listed.
			dirName = ".";
		}
		HashedFile dir;
		
		try
		{
			dir = new HashedFile(dirName);
			File directory = dir.file;
			if (directory.isDirectory() == false)
			{
				inSession.sendResponse(408, "Not a directory");
				return false;
			}
			// enumerate the directory and return a list
			File matchedFiles[] = directory.listFiles();
			int numFiles = 0;
			if (matchedFiles != null)
			{
				numFiles = matchedFiles.length;
				
			}
			inSession.sendResponse(
				304, 
				"directory=\"" + directory.getCanonicalPath() +
				"\" files=" + Integer.toString(numFiles));

			// When the listing failed, nothing follows the zero-count header.
			if (matchedFiles == null)
			{
				return false;
			}
			// Sorting uses File.compareTo, whose ordering of path names depends on the platform.
			Arrays.sort(matchedFiles);
			for (int i = 0; i < matchedFiles.length; i ++)
			{
				String name = matchedFiles[i].getName();
				if (matchedFiles[i].isDirectory())
				{
					// A trailing slash marks subdirectories so clients can tell them apart from
					// files.
					name = name + "/";
				}
				long size = matchedFiles[i].length();
				Date lastModified = new Date(matchedFiles[i].lastModified());
				inSession.sendResponse(
					305,
					"name=\"" + name + 
					"\" size=" + Long.toString(size) +
					" modified=" + lastModified.toString());
			}
			
		}
		catch(Exception ex)
		{
			// Any exception, including one from getCanonicalPath, becomes a 408 reply carrying its
			// message.
			inSession.sendResponse(
				408, 
				"Unable to read directory: " + ex.getMessage());
			return false;
		}
		return false;
	}
}

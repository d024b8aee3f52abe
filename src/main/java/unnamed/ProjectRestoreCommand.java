/*
 * Implements PROJECT RESTORE: it reads a project name and an archive file name, then validates the
 * project name with Project.validateName. It then asks ProjectManager to restore the archive under
 * that name. Missing arguments give 400 and an invalid name gives 408; a ProjectException is
 * reported as 408 with its message, and success sends the OK reply.
 */
package unnamed;

import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.StringTokenizer;

/** Restore a project from an archive file to the given name
 * in the project directory.
 */
public final class ProjectRestoreCommand extends ProjectCommand
{
	//-------------------------------------------------------------------------
	//------------------------ public interface -------------------------------
	/** Constructor
	 */
	public ProjectRestoreCommand()
	{
		helpLines = new String[]
		{
			"syntax: PROJECT RESTORE <project-name> <archive-file>",
			"Restore a project from given archive file to the given",
			"project name in the project directory",
			"<project-name> is the name of the project to restore to",
			"<archive-file> is the name of the file to retrieve the project",
			"from.  If the filename ends in .zip or .gz, then the file will be",
			" archived using ZIP or GNU zip compression",
		};
		description = "Restore a project from an archive";
	}
	
	@Override
	public final boolean execute(
		CommandContext context, 
		StringTokenizer line, 
		CommandSession session)
	{
		String token1 = null;
		String token2 = null;
		// A null tokenizer counts as no arguments.
		if ((line == null) ||
			(line.hasMoreTokens() == false))
		{
			// No project name provided
			session.sendResponse(400, null);
			return false;
		}
		
		token1 = line.nextToken();
		if (line.hasMoreTokens())
		{
			token2 = line.nextToken();
		}
		else
		{
			// No filename!
			session.sendResponse(400, null);
			return false;
		}
		
		// The validated form replaces the name as typed, and a null result marks the name as
		// unacceptable.
		token1 = Project.validateName(token1);
		if (token1 == null)
		{
			session.sendResponse(408, "Invalid project name");
			return false;
		}
		if (token2 == null)
		{
			session.sendResponse(408, "Invalid archive name");
			return false;
		}
		
		// restore the project
		try
		{
			// The session is passed along, and OK is sent only if restoreProject returns without
			// throwing.
			ProjectManager.restoreProject(token1, token2, session);
			reportOk(session);
		}
		catch(ProjectException ex)
		{
			session.sendResponse(408, "Archive failed: " + ex.getMessage());
		}
		return false;		
	}
}

/*
 * Handles DBNEW. The instance initializer sets the access level and help text and registers this
 * instance under "dbnew" with CommandProcessor. execute looks up the project for the client's
 * default target and calls createDatabase on it.
 */
package unnamed;

import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.StringTokenizer;

/**
Clear the database for the current project.
**/
public final class DbNewCommand extends TagCommandBase {

	{
		accessControl = new AccessLevel(4);
		helpLines = new String[] {
			"syntax: DBNEW",
			"Clear the tag database for the current project and open a new (blank) database."
		};

		CommandProcessor.registerCommand("dbnew", this);
	}

	@Override
	public final boolean execute(CommandContext clientContext, StringTokenizer argsTokenizer, CommandSession writer) {

		try {
			Project project = ProjectManager.getProject(clientContext.getDefaultTarget());

			project.createDatabase();

			reportOk(writer);

		} catch(ProjectException ex) {
			// Every ProjectException is reported as "Project not found", including one thrown by
			// createDatabase.
			writer.sendResponse(408, "Project not found");
		}

		return false;
	}
}

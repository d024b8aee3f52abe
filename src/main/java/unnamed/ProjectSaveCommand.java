/*
 * Handles PROJECT SAVE. It takes an optional project name and file name from the parsed arguments.
 * The client's default target replaces a missing name or one starting with "@" or "//@". Both
 * values go to ProjectManager.setProjectUrl, and the reply is OK or 408 with the exception
 * message.
 */
package unnamed;

import com.brinono.cgate.project.ProjectException;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
Project SAVE saves a project to disk.
**/
public final class ProjectSaveCommand extends ProjectCommand {
	public ProjectSaveCommand() {
		description = "Save a project to disk";

		helpLines = new String[] {
			"syntax: PROJECT SAVE [ <project-name> [ <file-name> ] ]",
			"Saves to disk the current or a specified project ",
			"(a project from the projects directory or from another file)",
			" <project-name> (optional) is the name of the project to save",
			" <file-name> (optional) is the filename to save to"
		};
	}

	@Override
	public final boolean execute(CommandContext clientContext, StringTokenizer argsTokenizer, CommandSession writer) {

		String projectName = null;
		String fileName = null;

		if(argsTokenizer != null && argsTokenizer.hasMoreTokens()) {
			// Arguments beyond the second are ignored.
			ArrayList argList = parseArgs(argsTokenizer);

			if (argList.size() > 0) {
				projectName = (String) argList.get(0);
			}
			if (argList.size() > 1) {
				fileName = (String) argList.get(1);
			}
		}

		// So "PROJECT SAVE //@home" saves the default target project, not one named home.
		if(projectName == null || projectName.startsWith("@") || projectName.startsWith("//@")) {
			projectName = clientContext.getDefaultTarget();
		}

		try {
			ProjectManager.setProjectUrl(projectName, fileName);
			reportOk(writer);

		} catch(ProjectException ex) {
			writer.sendResponse(408, "Project save failed: " + ex.getMessage());
		}

		return false;
	}
}

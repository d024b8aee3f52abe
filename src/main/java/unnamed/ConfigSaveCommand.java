/*
 * Handles CONFIG SAVE. The first argument picks global, project or all, and an optional second
 * names the file for the global save. The project is the client's default target. Global saves go
 * through ConfigRegistry.saveConfigFile and project saves through Project.saveTags. Each failure
 * sends its own 408 and clears success, so OK is only sent when every requested save worked.
 */
package unnamed;

import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.StringTokenizer;

/**
The config save command saves the global or project configuration to a file or tags database.
**/
public final class ConfigSaveCommand extends CommandBase {

	{
		accessControl  = new AccessLevel(4);

		description = "Save the current config parameters to either a project db or a file";

		helpLines = new String[] {
			"Syntax:  CONFIG SAVE <type> [<filename>]",
			"Save global config to a file, or project config to a project tag database, or both",
			" <type> is either the word 'project', the word 'global' or the word 'all'",
			" <filename> is the name of the file to write configuration data to",
			" if not filename is given,  then the regular file C-GateConfig.txt is used.",
			" Note that the filename is only applicable to the global save."
		};

	}

	@Override
	public final boolean execute(CommandContext clientContext, StringTokenizer argsTokenizer, CommandSession writer) {

		boolean success = true;
		String filename = null;

		if(argsTokenizer.hasMoreTokens()) {

			// Any type other than global, project or all (case ignored) is rejected before
			// anything is saved.
			String type = argsTokenizer.nextToken();
			if(!type.equalsIgnoreCase("global") && !type.equalsIgnoreCase("project") && !type.equalsIgnoreCase("all")) {
				reportBadRequest(writer);
				return false;
			}

			if(argsTokenizer.hasMoreTokens()) {
				// Tokens after the filename are ignored, and a filename given with the project
				// type is read but not used.
				filename = argsTokenizer.nextToken();
			}

			String projectName = clientContext.getDefaultTarget();

			Project project = null;
			// A lookup failure is swallowed and leaves project null. That only matters for a
			// project or all save, where it produces "No project in use".
			try {
				project = ProjectManager.getProject(projectName);
			} catch(ProjectException ex) {
			}

			if(type.equalsIgnoreCase("global") || type.equalsIgnoreCase("all")) {

				try {
					ConfigRegistry.saveConfigFile(filename);
					success = true;

				} catch(ConfigException ex) {
					String name = filename;
					// The reply names the file as "<default>" when no filename was given.
					if(name == null) name = "<default>";
					writer.sendResponse(408, "Global config save to " + name + " failed:" + ex.getMessage());
					success = false;
				}
			}

			// With type all, a failed global save does not stop the project save, but success
			// stays false, so no OK follows.
			if(type.equalsIgnoreCase("project") || type.equalsIgnoreCase("all")) {
				try {
					if(project != null) {
						project.saveTags();
					} else {
						writer.sendResponse(408, "No project in use");
						success = false;
					}
				} catch(ProjectException ex) {
					writer.sendResponse(408, "Config save to project failed: " + ex.getMessage());
					success = false;
				}
			}

			if(success) {
				reportOk(writer);
			}

			return false;

		} else {
			reportBadRequest(writer);
		}
		return false;
	}
}

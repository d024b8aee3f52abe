package unnamed;

import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.StringTokenizer;

/**
 * Command to create a new project.
 */
public final class ProjectNewCommand extends ProjectCommand {

	public ProjectNewCommand() {
		description = "Create a new blank project";
		helpLines = new String[] {
			"syntax: PROJECT NEW <project-name>",
			"Create a new project",
			"<project-name> is the name of the new project"
			};
	}

    /** Create a new project. */
	@Override
	public final boolean execute(
        CommandContext cc,
		StringTokenizer f,
		CommandSession cs)
	{
        String name = null;

        // A missing name gets a 400 with no text.
        if (f != null && f.hasMoreTokens()) {
            // registerProject creates the name validateName returns, and refuses an invalid one.
            name = f.nextToken();
        } else {
            cs.sendResponse(400, null);
            return false;
        }

		try {
			ProjectManager.addNewProject(name);
			reportOk(cs);
		} catch (ProjectException e) {
			cs.sendResponse(408, "Project creation failed: "+e.getMessage());
		}
		// Returns false whether or not creation succeeded. Failures are reported as 408.
		return false;
	}
};

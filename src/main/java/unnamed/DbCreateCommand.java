/*
 * Handles DBCREATE by looking up the context's default target as a project, attaching a new
 * TagModel to it and having that model create the project's database. A failed lookup replies with
 * code 408, a failed creation with 443 and the exception message, and success with OK.
 */
package unnamed;

import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.StringTokenizer;

public final class DbCreateCommand extends TagCommandBase {

    public DbCreateCommand() {
        accessControl = new AccessLevel(4);
        helpLines = new String[] {"syntax: DBCREATE", "Create a tag database from the current C-Bus networks in use by C-Gate."};

        // Each construction registers this instance under "dbcreate".
        CommandProcessor.registerCommand("dbcreate", this);
    }

    @Override
    public final boolean execute(CommandContext context, StringTokenizer st, CommandSession cout) {

        TagModel db = new TagModel();

        String projectName = context.getDefaultTarget();

        Project project = null;

        try {
            project = ProjectManager.getProject(projectName);
            // The model is attached before createProject runs, so it stays attached even when
            // creation then fails.
            project.database = db;
        } catch (ProjectException pnnf) {
            cout.sendResponse(408, "Project not found");
            return false;
        }

        try {
            db.createProject(projectName);
        } catch (Exception e) {
            cout.sendResponse(443, "Error creating tag database: " + e.getMessage());
            return false;
        }

        reportOk(cout);
        return false;
    }
}

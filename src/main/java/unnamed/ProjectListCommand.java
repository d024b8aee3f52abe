package unnamed;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * PROJECT DIR [&lt;path&gt;] command - List available projects
 * 
 */
public final class ProjectListCommand extends ProjectCommand {
    /** Create the command */
    public ProjectListCommand() {
        // Needs access level 5.
        accessControl = new AccessLevel(5);
        description = "Return a list of available projects on the C-Gate Server";
        helpLines = new String[] {
            "syntax: PROJECT DIR [ <path> ]",
            "List available projects in default project directory, or at <path>",
            "<path> (optional) is the path name to the directory to search for projects"
        };
    }

    /** Execute the command */
    @Override
    public final boolean execute(CommandContext context, StringTokenizer tok, CommandSession session) {
        boolean shutoff = false;

        // An empty path means the default project directory, as the help text says.
        String path = nextArgOrEmpty(tok);
        String text = null;
        ArrayList projects = null;
        
        // Any exception, such as a path that fails validation, gives 408 with its message.
        try {
            // Process
            projects = ProjectManager.listProjectNames(path);
            session.debug("canonical path=" + ProjectManager.getProjectPath(path));
        } catch (Exception ex) {
            // If we couldn't get it because (for example) the path doesn't validate return an error
            session.sendResponse(408, ex.getMessage());
            return false;
        }

        // Lack of actual results is an error
        if (projects == null) {
            // A null list is reported as "Not a directory". An empty list gives 124 instead.
            session.sendResponse(408, "Not a directory");
            return false;
        } else if (projects.size() == 0) {
            // None found
            session.sendResponse(124, "no projects found");
            return false;
        }

        // Report results
        for (int n = 0; n < projects.size(); n++) {
            // Each project is sent as its own 123 line.
            session.sendResponse(123, "project=" + (String) projects.get(n));
        }
        // This always returns false.
        return shutoff;
    }
}

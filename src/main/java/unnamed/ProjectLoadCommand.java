/*
 * Loads a project by name, optionally from a given file, through ProjectManager.createProject.
 * With no name, or a name starting with "@" or "//@", the client's default target is used instead.
 * For example, "PROJECT LOAD @x" loads the default target's project.
 */
package unnamed;

import com.brinono.cgate.project.ProjectException;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class ProjectLoadCommand extends ProjectCommand {
    public ProjectLoadCommand() {
        super.description = "Load a project from disk";
        super.helpLines = new String[]{
                "syntax: PROJECT LOAD [ <project-name> [ <file-name> ] ]",
                "Loads a project from the projects directory or from another file",
                " <project-name> (optional) is the name of the project to load",
                " <file-name>  (optional) is the filename to load from"
        };
    }

    @Override
    public final boolean execute(CommandContext context, StringTokenizer st, CommandSession writer) {
        String projectName = null;
        String fileName = null;
        if ((st != null) && st.hasMoreTokens()) {
            // parseArgs splits the rest of the line; only the first two values are used, and any
            // further ones are ignored.
            ArrayList args = parseArgs(st);
            if (args.size() > 0) projectName = (String) args.get(0);
            if (args.size() > 1) fileName = (String) args.get(1);
        }

        //If the project name is not there or starts with @ or //@ then
        //use the context target
        if (projectName == null || projectName.startsWith("@") || projectName.startsWith("//@"))
            projectName = context.getDefaultTarget();

        try {
            // fileName stays null when it is omitted, which leaves the choice of file to
            // createProject.
            ProjectManager.createProject(projectName, fileName);
            reportOk(writer);
        } catch (ProjectException e) {
            writer.sendResponse(408, "Project load failed: " + e.getMessage());
        }

        return false;
    }
}

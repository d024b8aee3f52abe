/*
 * Renames a project in the projects directory. execute reads the old and new names and normalises
 * each through Project.validateName. It then asks ProjectManager.renameProject to do the work,
 * passing the session along. Missing names are reported as 400, other failures as 408 with a
 * reason, and success sends an OK report.
 */
package unnamed;

import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.StringTokenizer;

/**
 * RENAME PROJECT command
 */
public final class RenameProjectCommand extends ProjectCommand {
    ///////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    ///////////////////////////////////////////////////////////////////

    // PROJECT RENAME

    public RenameProjectCommand() {
        description = "Rename a project";

        helpLines = new String[4];
        int line = 0;
        helpLines[line++] = "syntax: PROJECT RENAME <project-name> <new-project-name>";
        helpLines[line++] = "Rename a project in the projects directory";
        helpLines[line++] = "<project-name> is the name of the project to rename";
        helpLines[line++] = "<new-project-name> is the new name of the project";
    }

    ///////////////////////////////////////////////////////////////////
    // COMMAND EXECUTION
    ///////////////////////////////////////////////////////////////////

    // PROJECT RENAME

    @Override
    public final boolean execute(CommandContext ctx, StringTokenizer args, CommandSession session) {
        String sourceProject = null;
        String destinationProject = null;

        // A null tokenizer and a missing first name both get a 400 with no text.
        if (args == null || !args.hasMoreTokens()) {
            session.sendResponse(400, null);
            return false;
        }

        sourceProject = args.nextToken();

        if (!args.hasMoreTokens()) {
            // wrong number of parameters
            session.sendResponse(400, null);
            return false;
        }

        // Any tokens after the second name are ignored.
        destinationProject = args.nextToken();

        // validateName returns the name to use, or null for an invalid one. Both names are
        // validated before either is checked, so when both are invalid only the old-name error is
        // sent.
        sourceProject = Project.validateName(sourceProject);
        destinationProject = Project.validateName(destinationProject);

        if (sourceProject == null) {
            session.sendResponse(408, "Invalid old project name");
            return false;
        }

        if (destinationProject == null) {
            session.sendResponse(408, "Invalid new project name");
            return false;
        }

        try {
            // A false return and a ProjectException are both reported as 408. The exception's
            // message is appended only in the second case.
            if (ProjectManager.renameProject(sourceProject, destinationProject, session) != true) {
                session.sendResponse(408, "Unable to rename file");
                return false;
            }

            reportOk(session);
            return false;
        }
        catch (ProjectException e) {
            session.sendResponse(408, "Error renaming file:" + e.getMessage());
            return false;
        }
    }

}

/*
 * Runs PROJECT DELETE. It validates a project name, deletes the matching project file and reports
 * the result to the session.
 */
package unnamed;

import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.StringTokenizer;

public final class ProjectDeleteCommand extends ProjectCommand
{
    public ProjectDeleteCommand() {
        description = "Delete a project";
        helpLines = new String[] { "syntax: PROJECT DELETE <project-name>", "Delete a project from the projects directory", "<project-name> is the name of the project to be deleted." };
    }
    
    @Override
    public final boolean execute(final CommandContext commandContext, final StringTokenizer stringTokenizer, final CommandSession commandSession) {
        String s = null;
        if (stringTokenizer != null && stringTokenizer.hasMoreTokens()) {
            // A null from validateName means the name is rejected, giving 408 before any deletion;
            // tokens after the first are ignored.
            if ((s = Project.validateName(stringTokenizer.nextToken())) == null) {
                commandSession.sendResponse(408, "Invalid project name");
                return false;
            }
            try {
                // A false return and a ProjectException both give 408; in the exception case its
                // message is appended.
                if (ProjectManager.deleteProjectFile(s, commandSession)) {
                    reportOk(commandSession);
                }
                else {
                    commandSession.sendResponse(408, "Unable to delete file");
                }
            }
            catch (ProjectException ex) {
                commandSession.sendResponse(408, "Error deleting file:" + ex.getMessage());
            }
            return false;
        }
        // A null tokenizer or a missing name gives 400.
        commandSession.sendResponse(400, null);
        return false;
    }
}

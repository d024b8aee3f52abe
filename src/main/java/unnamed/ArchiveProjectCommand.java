/*
 * Handles the project archive command: it reads a project name and an archive file name from the
 * parameters, checks both, and passes them to ProjectManager.copyProject, reporting the outcome
 * through the response handler. The constructor only fills in the description and help text.
 */
package unnamed;

import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.StringTokenizer;

/**
 * The ArchiveProject Command.
 */
public final class ArchiveProjectCommand extends ProjectCommand
{
    /**
     * Default constructor.
     */
    public ArchiveProjectCommand()
    {
        description = "Save a project as an archive";
        helpLines = new String[]{
                "syntax: PROJECT ARCHIVE <project-name> <archive-file>",
                "Save a project from the project directory to the given",
                "archive file",
                "<project-name> is the name of the project to archive",
                "<archive-file> is the name of the file to archive to. If",
                " the filename ends in .zip or .gz, then the file will be",
                " archived using ZIP or GNU zip compression"
        };
    }

    /**
     * Save a project to an archive file.
     *
     * @param context  Context.
     * @param params   Parameters supplied with command.
     * @param response Response handler.
     * @return Always false.
     */
    @Override
    public final boolean execute(CommandContext context, StringTokenizer params,
                                 CommandSession response)
    {
        String projectName = null;
        String archiveName = null;

        // A null or empty tokenizer gets code 400 before any token is read, so the first nextToken
        // call below cannot run out of tokens.
        if (params == null || !params.hasMoreTokens())
        {
            response.sendResponse(400, null);
            return false;
        }

        projectName = params.nextToken();

        // The archive name is required as well, so a project name on its own also gets 400.
        if (!params.hasMoreTokens())
        {
            response.sendResponse(400, null);
            return false;
        }

        archiveName = params.nextToken();

        // validateName signals rejection with null, and its non-null result replaces the raw
        // token, so the validated form is what gets copied.
        projectName = Project.validateName(projectName);
        if (projectName == null)
        {
            response.sendResponse(408, "Invalid project name");
            return false;
        }

        if (archiveName == null)
        {
            response.sendResponse(408, "Invalid archive name");
            return false;
        }

        try
        {
            // reportOk runs only if copyProject returns without throwing. A ProjectException sends
            // 408 with its message instead, so this method never sends both OK and a failure.
            ProjectManager.copyProject(projectName, archiveName, response);
            reportOk(response);
        }
        catch (ProjectException ex)
        {
            response.sendResponse(408, "Archive failed: " + ex.getMessage());
        }
        // Every path returns false, success included.
        return false;
    }
}

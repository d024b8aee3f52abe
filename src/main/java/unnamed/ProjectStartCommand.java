/*
 * Handles PROJECT START. It takes an optional project name, falls back to the context's default
 * target, starts the project through ProjectManager, and replies 200 or 408 with the exception
 * message.
 */
package unnamed;

import com.brinono.cgate.project.ProjectException;

import java.util.StringTokenizer;

/**
 * Start a project
 *
 * format: PROJECT START [ <project-name> ]
 */
public final class ProjectStartCommand extends ProjectCommand {

    {
        description = "Start a project";
        helpLines = new String[]{"syntax: PROJECT START [ <project-name> ]",
                "Start a project on the server.",
                " <project-name> (optional) is the name of the project to start"};
    }

	/**
	 * Start a project
	 */
	@Override
	public final boolean execute(CommandContext context, StringTokenizer args, CommandSession session)
	{
		// Get project name
		String projName=null;
		if (args!=null && args.hasMoreTokens())
		{
			projName=args.nextToken();
		}
		// An omitted name, or one beginning with "@" or "//@", is replaced by the default target.
		// For example, PROJECT START //@x starts the default target, not "//@x".
		if (projName==null || projName.startsWith("@") || projName.startsWith("//@"))
        {
            // Tokens after the first are ignored.
            projName = context.getDefaultTarget();
		}

		// Now invoke project manager
        try
        {
            ProjectManager.startProject(projName);

            // Send OK response
            reportOk(session);
        }
        catch (ProjectException e)
        {
            // Need to send error reply
            session.sendResponse(408, "Project start failed: " + e.getMessage());
        }
        // The result is false even after a successful start; the reply code carries the outcome.
        return false;
	}
}

/*
 * Implements PROJECT USE by setting the context's default target to the name of the project that
 * ProjectManager returns for the given name.
 */
package unnamed;

import com.brinono.cgate.project.ProjectException;

import java.util.StringTokenizer;

/**
 * The ProjectUseCommand class makes a loaded project the session's default target.
 */
public final class ProjectUseCommand extends ProjectCommand {

	public ProjectUseCommand () {
		description = "Set the default project for this session";
		helpLines = new String [] {
			"syntax: PROJECT USE <project-name>",
			"Use a loaded project as the default target of this session.",
			" <project-name> is the name of the project to use"
		} ;
	}

	@Override
	public final boolean execute (CommandContext client, StringTokenizer args,
		CommandSession out) {
		if (args == null || !args.hasMoreTokens ()) {
			reportBadRequest (out);
			return (false);
		}
		String projName = args.nextToken ();
		try {
			// The stored name comes from the project that was found, not from the typed text. A
			// lookup failure answers 408 and leaves the default target unchanged. Tokens after the
			// first are ignored.
			client.setDefaultTarget (ProjectManager.getProject (projName).name);
			reportOk (out);
		}
		catch (ProjectException fail) {
			out.sendResponse (408,
				"Project use failed: " + fail.getMessage ());
		}
		return (false);
	}
}

/*
 * Implements PROJECT STOP: takes an optional project name and falls back to the client's default
 * target. It asks ProjectManager to stop the project and reports OK or the failure message.
 */
package unnamed;

import com.brinono.cgate.project.ProjectException;

import java.util.StringTokenizer;

/**
 * The StopProjectCommand class provides the command for
 * stopping projects on the server.
 */
public final class StopProjectCommand extends ProjectCommand {

	//--------------------------------------------------------------------------
	// StopProjectCommand constructor
	//--------------------------------------------------------------------------
	public StopProjectCommand () {
			// set default command description
		description = "Stop a project";
			// set up help information
		helpLines = new String [] {
			"syntax: PROJECT STOP [ <project-name> ]",
			"Stop a project on the server.",
			" <project-name> (optional) is the name of the project to stop"
		} ;
	}

	//--------------------------------------------------------------------------
	// Execute a project stop command
	//--------------------------------------------------------------------------
	@Override
	public final boolean execute (CommandContext client, StringTokenizer args,
		CommandSession out) {
		String projName = null;
			// check if project defined on command line
		if (args != null && args.hasMoreTokens ()) {
			// Only the first token is used; extra tokens are ignored, and a null tokenizer counts
			// as no name.
			projName = args.nextToken ();
		}
			// if given no project name, assume default target project name
		if (projName == null || projName.startsWith ("@") || projName.startsWith ("//@"))
			projName = client.getDefaultTarget ();
			// perform the stop operation and report status
		try {
			ProjectManager.stopProject (projName);
			reportOk (out);
		}
		catch (ProjectException fail) {
			out.sendResponse (408,
				"Project stop failed: " + fail.getMessage ());
		}
		return (false);
	}
}

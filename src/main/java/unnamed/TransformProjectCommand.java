/*
 * Implements TRANSFORM PROJECT. It reads an optional --test flag, a project name, an optional XSLT
 * file name and an optional output project name, and turns the two file names into File objects
 * when they are given. All of this, plus the session, goes to ProjectManager.transformProjectFile.
 * A missing project name gives a bad request and a failed transform gives 408 with its message;
 * otherwise OK follows once the transform returns.
 */
package unnamed;

import com.brinono.cgate.transform.TransformException;

import java.io.File;
import java.util.StringTokenizer;

/**
 * The TransformProjectCommand class provides the command for transforming project files
 */
public final class TransformProjectCommand extends CommandBase {

	//--------------------------------------------------------------------------
	// TransformProjectCommand constructor
	//--------------------------------------------------------------------------
	public TransformProjectCommand () {
			// set default access control level
		accessControl = new AccessLevel (4);
			// set default command description
		description = "Transform a Project database using a transform (XSLT script)";
			// set up help information
		helpLines = new String [] {
			"Syntax:  TRANSFORM PROJECT [--test] <project-name> [<xslt-file-name> [<output-project-name>]]",
			"Transform a project database",
			" <project-name> is the xml file to be transformed (relative to C-Gate tag directory)",
			" <xslt-file-name> is the xslt transform script (relative to C-Gate's transform directory)",
			" <output-project-name> is the name of the resulting project (relative to C-Gate tag directory)"
		} ;
	}

	//--------------------------------------------------------------------------
	// Execute a transform command
	//--------------------------------------------------------------------------
	@Override
	public final boolean execute (CommandContext client, StringTokenizer args, CommandSession out) {
		// check tokens
		if (!args.hasMoreTokens ()) {
			reportBadRequestWithText (out, "missing project name");
			return (false);
		}
		// get transform arguments from line
		boolean test = false;
		String projName = null;
		String xsltFileName = null;
		String ouputFileName = null;
		File xsltFile = null;
		File outputFile = null;

		projName = args.nextToken ();
		// --test is recognised, in any case, only as the first token, and must then be followed by
		// the project name.
		if (projName.equalsIgnoreCase ("--test")) {
			test = true;
			// now get the project name
			if (!args.hasMoreTokens ()) {
				reportBadRequestWithText (out, "missing project name");
				return (false);
			}
			projName = args.nextToken ();
		}
		if (args.hasMoreTokens ()) {
			// Tokens after the output name are ignored.
			xsltFileName = args.nextToken ();
		}

		if (args.hasMoreTokens ()) {
			ouputFileName = args.nextToken ();
		}

		try
		{
			if (xsltFileName != null && xsltFileName != "")
			{
				// File objects wrap the names as given; a name not supplied leaves its File null.
				xsltFile = new File (xsltFileName);
			}

			if (ouputFileName != null && ouputFileName != "")
			{
				outputFile = new File (ouputFileName);
			}
		}
		catch (Exception ex)
		{
			out.sendResponse (408, "Invalid transform inputs: " + ex.getMessage ());
			return (false);
		}
		// perform the transform
		try {
			// The test flag and both Files, null when not given, go to transformProjectFile along
			// with the session.
			ProjectManager.transformProjectFile (test, projName, xsltFile, outputFile, out);
			reportOk (out);
		}
		catch (TransformException fail) {
			out.sendResponse (408, "Transform failed: " + fail.getMessage ());
		}
		return (false);
	}
}

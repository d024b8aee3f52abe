/*
 * Handles FILE MKDIR by resolving the first argument through HashedFile to a File and creating
 * that directory. The reply is OK, a 408 when the directory already exists, creation fails or an
 * exception occurs, or a bad-request report when no name was given.
 */
package unnamed;

import java.io.File;
import java.util.StringTokenizer;

final public class MakeDirCommand extends CommandBase
  {
    public MakeDirCommand()
      {
        accessControl = new AccessLevel(5); // access Level
        description =
            "Return a list of directory contents for the given directory";
        helpLines = new String[]
          {
            "Syntax:  FILE MKDIR <directory-name>",
            "Make the directory given by <directory-name>.."
          };
      };
    @Override
    final public boolean execute (
            CommandContext 	context,
      final StringTokenizer st,
      final CommandSession session
    )
      {
        String dirName = nextArgOrEmpty(st);
	// nextArgOrEmpty gives "" when no name is typed.
	if (dirName.length() == 0)
	  {
	    reportBadRequestWithText(session, "No directory given");
	    return false;
	  };
	try
	  {
	    // An exception from HashedFile or from the file calls lands in the catch below and becomes
	    // a 408 carrying the exception message.
	    HashedFile r = new HashedFile(dirName);
            File f = r.file;
	    // Testing for existence first gives "Already exists" its own reply rather than the generic
	    // failure.
	    if (f.exists())
	      {
	        session.sendResponse (408, "Already exists");
		return false;
	      };
	    // mkdir creates a single level only. A name whose parent directory does not exist
	    // therefore ends in "Directory create failed".
	    if (f.mkdir())
		reportOk(session);
	    else
		session.sendResponse (408, "Directory create failed");
	  }
	catch (Exception e)
	  {
	    session.sendResponse (408, "Unable to make directory: " + e.getMessage());
	  };
 	return false;
      };
  };

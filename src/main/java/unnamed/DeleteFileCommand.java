/*
 * Handles FILE DELETE at access level 5. It takes the first argument as a name, opens it through
 * HashedFile and deletes the resulting file. It replies 408 when the file is missing, cannot be
 * deleted or raises an exception.
 */
package unnamed;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Remove a file or folder from the server.
 */

public final class DeleteFileCommand extends CommandBase {

	/**
	 * Creates a Delete file command with access level, description and help.
	 */
	
	public DeleteFileCommand() {
		accessControl= new AccessLevel(5);
		description= "Remove a file or directory from the server";
		helpLines= new String[]{"Syntax:  FILE DELETE <file-name>",
					 "Remove the file or directory given by <file-name>."};
	}

	
	/** 
	 * Execute the file delete command.
	 * @see unnamed.CommandBase#execute(unnamed.CommandContext, java.util.StringTokenizer, unnamed.CommandSession)
	 */

	@Override
	public final boolean execute(CommandContext context, StringTokenizer args,CommandSession session) {
		boolean result= false;
		String arg1= nextArgOrEmpty(args);
		if (arg1.length() == 0) {
			reportBadRequestWithText(session,"No file or directory given");
			result= false;
		} else {
			try {
				HashedFile managedFile= new HashedFile(arg1);
				File file= managedFile.file;
				if (!file.exists()) {
					session.sendResponse(408,"Does not exist");
				} else if (file.delete()) {
					Runtime.getRuntime().gc();
					reportOk(session);
				} else {
					session.sendResponse(408,"Delete failed");
				}
			} catch (Exception ex) {
				session.sendResponse(408,"Unable to delete file or directory: "+ex.getMessage());
			}
		}
		return result;
	}
}

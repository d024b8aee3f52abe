/*
 * Implements the DBSAVE command, which registers itself under "dbsave" when constructed. When run,
 * it writes the tag database found for the context's default target either to the given filename
 * or URL, or back to the location it was loaded from.
 */
package unnamed;

import java.net.URL;
import java.util.StringTokenizer;

public final class DbSaveCommand extends TagCommandBase {
	public DbSaveCommand () {
		super ();
		accessControl = new AccessLevel (4);
		helpLines = new String [] {
			"syntax: DBSAVE [<filename-or-url>]",
			"Save the current tag database to the filename or URL given.",
			"if <filename-or-URL> is not given, then the location that the",
			"tag database was loaded from will be used to save it."
		};
		CommandProcessor.registerCommand ("dbsave", this);
	}
	
	@Override
	public final boolean execute (CommandContext context, StringTokenizer tok,
		CommandSession session)
	{
		String filename;
		TagModel model;
		
		// A null filename means no argument was given: the load location is then used.
		filename = nextArg (tok);
		model = TagDatabaseManager.findDatabaseByName
			(context.getDefaultTarget ());
		
		// With no database for the default target, nothing is written and the session is told so.
		if (model == null) {
			reportNoTagDatabase (session);
			return false;
		}
				
		// An exception from either save path becomes a 441 response carrying its message.
		try {
			if (filename == null)
				model.save ((URL) null);
			else
				model.saveToUrl (filename);
		} catch (Exception e) {
			session.sendResponse (441, "Error writing tag database: " + 
				e.getMessage ());
			return false;
		}

		reportOk (session);
		return false;
	}
}

/*
 * Implements DBVERIFY by building a one-off VerifyReport whose verify method looks up the tag
 * database for the client's default target and runs verifyProject with the report itself as
 * listener. Each difference arrives through accept and is written to the session. verify then
 * sends a final status built from the returned difference count.
 */
package unnamed;

import com.brinono.cgate.tag.TagVerifyException;

import java.util.StringTokenizer;

public final class DbVerifyCommand extends TagCommandBase {

	public CommandSession responseWriter;

	//--------------------------------------------------------------------------
	// DbVerifyCommand constructor
	//--------------------------------------------------------------------------
	public DbVerifyCommand () {
			// set default access control level
		accessControl = new AccessLevel (4);
			// set up help information
		helpLines = new String [] {
			"syntax: DBVERIFY",
			"Verify the current networks against the tag database, indicating",
			"any mismatches between the database and the network." };
			// register the command
		CommandProcessor.registerCommand ("dbverify", this);
	}

	//--------------------------------------------------------------------------
	// Execute a dbverify command
	//--------------------------------------------------------------------------
	@Override
	public final boolean execute (CommandContext client, StringTokenizer args, CommandSession out) {
		VerifyReport rpt;
		rpt = new VerifyReport () {
			// the writer the results are to be written to
			public CommandSession writer;

			// do the verification using the VerifyReport for report generation
			public final boolean verify (CommandContext client, CommandSession out) {
				int fault = 0;
					// save the CommandSession for later access
				writer = out;
					// get the database object corresponding to the project
				TagModel db = TagDatabaseManager.findDatabaseByName (client.getDefaultTarget ());
					// check that we have a database to verify with
				if (db == null) {
					DbVerifyCommand.reportNoTagDatabase (out);
					return (false);
				}
					// do the verification passing the report handler
					// as the SpecListener object
				try {
					// verifyProject returns the number of differences; for example, 3 gives code
					// 408 with "(Verify failed: 3 differences)", while 0 gives 200 with no text.
					fault = db.verifyProject (client.getDefaultTarget (), this);
				}
				catch (TagVerifyException e) {
					out.sendResponse (408, e.getMessage ());
					// finishCommand is called both on this failure path and after the final
					// status.
					out.finishCommand ();
					return (false);
				}
					// tell writer we're finished
				out.sendResponse (fault == 0 ? 200 : 408,
					fault == 0 ? null : "(Verify failed: " +
					Integer.toString (fault) + " differences)");
				out.finishCommand ();
				return (false);
			}

			// accept a verify issue from the verification report callback
			// and print it by passing it to the CommandSession
			public final void accept (DifferenceRecord issue) {
				issue.reportTo (writer);
			}
		};
			// perform the verify operation
		return (rpt.verify (client, out));
	}
}

/*
 * Writes a file sent by the client. The file name comes from the command line, and the base-64
 * text is read from the session's responseBuffer, which must already hold the lines gathered after
 * the command. The text is turned into US-ASCII bytes, decoded through Base64InputStream and
 * copied in 10000-byte chunks into the file of a HashedFile built from the name. Every outcome
 * ends in one reply and a false return.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * The UploadCommand class writes a file from base-64 data sent after the command.
 */
public final class UploadCommand extends CommandBase {

	public UploadCommand () {
			// set default access control level
		accessControl = new AccessLevel (5);
			// set default command description
		description = "Upload a file as a base-64 encoded chunk of data";
			// set up help information
		helpLines = new String [] {
			"Syntax:  FILE UPLOAD <filename> << <end-token>",
			"Write a file from the base-64 encoded lines following the command,",
			"ending with a line with the value of <end-token> on it.",
		} ;
	}

	@Override
	public final boolean execute (CommandContext client, StringTokenizer args, CommandSession out) {
		// the "<< end-token" words follow the file name
		String filename = nextArg (args);
		if (filename == null) {
			reportBadRequest (out);
			return (false);
		}
		StringBuffer data = out.responseBuffer;
		// With no buffered data there is nothing to decode, so the command refuses with 408 before
		// it opens any file.
		if (data == null) {
			out.sendResponse (408, "No file data supplied");
			return (false);
		}

		try {
			HashedFile ref = new HashedFile (filename);
			InputStream in = new Base64InputStream (new ByteArrayInputStream (data.toString ().getBytes ("US-ASCII")), 0);
			// FileOutputStream replaces any content the file already had.
			OutputStream fo = new FileOutputStream (ref.file);
			try {
				byte[] b = new byte[10000];
				int n;
				// The loop stops when read gives 0 or -1, the end of the decoded data.
				while ((n = in.read (b, 0, b.length)) > 0)
					fo.write (b, 0, n);
			}
			finally {
				fo.close ();
			}
			reportOk (out);
		}
		catch (Exception ex) {
			// The 408 reply reuses the exception's message as its text.
			out.sendResponse (408, ex.getMessage ());
		}
		return (false);
	}
}

/*
 * Implements FILE DOWNLOAD: resolves one file name through HashedFile and streams the file through
 * a Base64InputStream in encoding mode. The result is written line by line to the session's string
 * writer, between a start response and an end response. Any exception along the way becomes a
 * single error response with its message.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * The FileDownloadCommand class provides the command for downloading files from the C-Gate server.
 */
public final class FileDownloadCommand extends CommandBase {

	//--------------------------------------------------------------------------
	// FileDownloadCommand constructor
	//--------------------------------------------------------------------------
	public FileDownloadCommand () {
			// set default access control level
		accessControl = new AccessLevel (5);
			// set default command description
		description = "Download a copy of a file as a base-64 encoded chunk of data";
			// set up help information
		helpLines = new String [] {
			"Syntax:  FILE DOWNLOAD <filename>",
			"Download a copy of a file as a base-64 encoded chunk of data ",
			"delivered to this command session.",
		} ;
	}

	//--------------------------------------------------------------------------
	// Execute a file download command
	//--------------------------------------------------------------------------
	@Override
	public final boolean execute (CommandContext client, StringTokenizer args, CommandSession out) {
		if (args.countTokens () != 1) {
			reportBadRequest (out);
			return (false);
		}
			// get the file name
		String filename = args.nextToken ();

		try {
			// resolve the file reference
			HashedFile ref = new HashedFile (filename);
			File f = ref.file;

			// Write response as base 64 encoded lines
			PrintWriter printWriter = new PrintWriter (out.getStringWriter ());
			// Option 1 selects encoding with bit 8 clear, so the stream inserts a newline every 76
			// chars and readLine yields lines of at most 76.
			Base64InputStream b64Stream = new Base64InputStream (new FileInputStream (f), 1);
			String b64Line;
			BufferedReader bufferedReader = new BufferedReader (new InputStreamReader(b64Stream));
			try {
				out.sendResponse (345, "Start file download for file: " + filename);

				for (;;) {
					b64Line = bufferedReader.readLine ();
					if (b64Line == null) break;
					printWriter.println (b64Line);
				}
			}
			finally {
				// Closing the reader also closes the Base64 stream and the file stream beneath it,
				// even when the loop fails.
				bufferedReader.close ();
			}
			printWriter.flush ();
			// The print writer is flushed first so all lines reach the string writer before the
			// session flushes it.
			out.flushStringWriter ();

			out.sendResponse (346, "End file download");
		}
		catch (Exception ex) {
			out.sendResponse (408, ex.getMessage ());
		}
		return (false);
	}
}

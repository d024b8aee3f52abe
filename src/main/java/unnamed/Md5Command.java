/*
 * Implements FILE MD5: every remaining token is taken as a file name, and each one gets its own
 * reply. The reply is a 302 with the hash from HashedFile, or a 408 with the exception message, so
 * one bad name does not stop the others.
 */
package unnamed;

import java.util.StringTokenizer;

/** Class to implement the Md5 hash command 
 */
public final class Md5Command extends CommandBase
{
	//-------------------------------------------------------------------------
	//------------------------ public interface -------------------------------
	public Md5Command()
	{
		accessControl =
			new AccessLevel(5);

		helpLines = new String[]
		{
			"Syntax:  FILE MD5 <filename>",
			"Calculate an MD5 hash of a local filename on the server.",
			" <filename> is the name of the file to calculate the MD5 on",
		};
		description = "Calculate an MD5 hash of a local filename on the server";

	}


	@Override
	public final boolean execute
	(
		CommandContext inContext,
		StringTokenizer incomeLine, 
		CommandSession inSession
	)
	{
		// With no names, a bad-request reply is sent, and the loop below then runs zero times.
		if (incomeLine.hasMoreTokens() == false)
		{
			reportBadRequest(inSession);
		}
		
		// iterate each argument
		while(incomeLine.hasMoreTokens())
		{
			// extract filename
			String filename = incomeLine.nextToken();
			try
			{
				// calculate the hash of the named file
				HashedFile item = new HashedFile(filename);
				// The filename is echoed exactly as typed, so each reply can be matched to its
				// request token.
				inSession.sendResponse(
					302, 
					"File=" + filename + " MD5Hash=" + item.getMd5Hash());
			}
			catch(Exception ex)
			{
				inSession.sendResponse(
					408, 
					ex.getMessage());
			}
		}
		return false;		
	}
}

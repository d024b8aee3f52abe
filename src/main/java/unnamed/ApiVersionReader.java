/*
 * Appends one NetVarEntry per usable line of api.txt to the caller's list.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Reads API versions from api.txt in the config directory (pre-release builds only). Each line
 * holds a name, a version and a label, e.g. "cmd-syntax 1.0 initial version"; blank lines and
 * lines starting with # are skipped.
 */
public final class ApiVersionReader
{
	public static void readApiVersions(ArrayList versions) throws IOException
	{
		// The directory comes from the config-path parameter, with "config" passed as the default.
		File file = new File(ConfigProperties.getParameter("config-path", "config"), "api.txt");
		// Opened before the try, so a missing file throws out of the method with nothing left to
		// close.
		BufferedReader in = new BufferedReader(new FileReader(file));
		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				StringTokenizer tok = new StringTokenizer(line);
				// Lines with fewer than two tokens are skipped, so a line holding only a name is
				// ignored.
				if (tok.countTokens() < 2 || line.trim().startsWith("#"))
					continue;
				String name = tok.nextToken();
				String version = tok.nextToken();
				// nextToken with an empty delimiter set returns the rest of the line, so labels
				// keep their inner spaces: "x 2 first test" gives the label "first test".
				String label = tok.hasMoreTokens() ? tok.nextToken("").trim() : "";
				versions.add(new NetVarEntry(name, version, label));
			}
		}
		finally
		{
			in.close();
		}
	}
}

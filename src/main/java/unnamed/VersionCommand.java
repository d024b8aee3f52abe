package unnamed;

import java.io.Writer;
import java.util.StringTokenizer;

/**
 * "PATCH_VERSION" command to return version info.
 *  If the "debug" qualifier is given the description of the patch set is
 *  also written in the response.
 */
public final class VersionCommand extends TokenCommand {

    public VersionCommand() {
        description = "Return the version of the patch set";
        helpLines = new String[] {
            "syntax: PP PATCH_VERSION",
            "Return the version of the patch set"
            };
    }

    /** Execute the command. */
    @Override
    public final boolean execute(
            CommandContext cc,
            StringTokenizer f,
            CommandSession cs) {
        Writer sw;
		// Only the first token is checked, case-insensitively. Any further tokens are ignored.
		boolean debug = f.hasMoreTokens() &&
                        f.nextToken().equalsIgnoreCase("debug");
		// get the patch loader
		try {
			PatchSetLoader psl = PatchSetLoader.getInstance();
			// The 301 version line is sent before the optional debug text.
			cs.sendResponse(301, "version="+psl.version);
			if (debug) {
			    sw = cs.getStringWriter();
			    sw.write(psl.toString());
			    cs.flushStringWriter();
			    reportOk(cs);
			}
		} catch (Exception e) {
			// Any failure from the loader or the writer is reported as 408 with the exception's
			// message.
			cs.sendResponse(408, e.getMessage());
		}
        return false;
    }
};

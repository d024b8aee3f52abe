/*
 * Implements PP RESET_TO_DEFAULTS, which sets every parameter of an open programming session to
 * its default. The session name is the only token read. It is looked up in SessionRegistry, and
 * applyDefaults is called on that memory image, replying OK or 408 with the PPException text.
 */
package unnamed;

import com.brinono.cgate.cbus.pp.PPException;

import java.util.StringTokenizer;

public final class ResetDefaultsCommand extends TokenCommand {
    public ResetDefaultsCommand() {
        description = "Set all parameters to defaults";

        helpLines = new String[] {
                "syntax: PP RESET_TO_DEFAULTS <prog-name>",
                "Set all parameters for this programming session",
                "<prog-name> is the programming session name",
                };
    }

    @Override
    public final boolean execute(final CommandContext context, final StringTokenizer line, final CommandSession session) {
        UnitMemoryImage memoryImage = null;

        String name = null;

        // Must have at least a session name
        if (line == null) {
            session.sendResponse(400, null);
            return (false);
        }

        // Get the session name
        if (line.hasMoreTokens()) {
            // Any tokens after the name are ignored.
            name = line.nextToken();
        }
        else {
            session.sendResponse(400, null);
            return (false);
        }

        // Lookup the session name
        memoryImage = SessionRegistry.getSession(name);
        if (memoryImage == null) {
            session.sendResponse(408, "Programming session not found");
            return (false);
        }

        // Apply the defaults
        try {
            memoryImage.applyDefaults();
            reportOk(session);
        }
        catch (PPException ex) {
            session.sendResponse(408, ex.getMessage());
        }
        // Returns false on success and failure alike.
        return (false);
    }
}

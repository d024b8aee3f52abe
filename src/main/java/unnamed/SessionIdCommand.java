/*
 * Runs SESSION_ID at access level 3. It replies 300 with the context's name setting in the form
 * sessionID=<name>.
 */
package unnamed;

import java.util.StringTokenizer;

public final class SessionIdCommand extends CommandBase
{
    public SessionIdCommand() {
        this.accessControl = new AccessLevel(3);
        this.helpLines = new String[] { "Syntax:  SESSION_ID", "Return the ID of this session." };
    }
    
    @Override
    public final boolean execute(final CommandContext commandContext, final StringTokenizer stringTokenizer, final CommandSession commandSession) {
        // Any arguments are ignored.
        commandSession.sendResponse(300, "sessionID=" + commandContext.getSetting("name"));
        return false;
    }
}

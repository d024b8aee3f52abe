/*
 * Acknowledges a command by sending response code 200 with no message text, and requires access
 * level 1 to run.
 */
package unnamed;

import java.util.StringTokenizer;

public final class AckCommand
    extends CommandBase
{
    public AckCommand()
    {
        this.accessControl = new AccessLevel(1);
    }

    @Override
    public final boolean execute(CommandContext context, StringTokenizer parms, CommandSession responses)
    {
        // acknowledge
        responses.sendResponse(200, null);
        return false;
    }
}

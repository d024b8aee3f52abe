/*
 * Defines a command restricted to access level 6 with three help lines; whatever the command line
 * holds, execute answers the session with code 408 and "Not available" and returns false.
 */
package unnamed;

import java.util.StringTokenizer;

/**
 *  The command to send a command to the JPython interpreter.
 *
 *
 */
public final class JPythonCommand
    extends CommandBase
{
    /**
     *  Construct the command handler
     */
    public JPythonCommand()
    {
        accessControl = new AccessLevel(6);
        helpLines = new String[]
            {
                "Syntax:  = ['SP'] <jpython-command>",
                "Send a command to the jpython interpreter",
                " <jpython-command> is the jpython command to send"
            };
    }

    /**
     *  Execute the command
     */
    @Override
    public final boolean execute(CommandContext context,
                                 StringTokenizer tok,
                                 CommandSession session)
    {
        StringBuffer buf;

        buf = new StringBuffer();

        while (tok.hasMoreTokens())
        {
            buf.append(tok.nextToken());
            if (tok.hasMoreTokens())
            {
                buf.append(" ");
            }
        }

        // Every call ends here with the same response, so the interpreter is never reached.
        session.sendResponse(408, "Not available");
        return false;
    }
}

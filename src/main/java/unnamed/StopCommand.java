package unnamed;

import java.util.StringTokenizer;

/**
 * Command to stop a command that is already running in the background.
 */
public final class StopCommand extends CommandBase
{
    /** Constructor */
    public StopCommand()
    {
        // Initialise authorisation requirements
        accessControl = new AccessLevel(3);

        helpLines = new String[]
        {
            "Syntax:  STOP <command-id>",
            "Stops a backgrounded command if the command can be stopped",
            " <command-id> is the id of the command to be stopped.",
        };
    }

    /**
     * Process the STOP command.
     */
    @Override
    public final boolean execute(CommandContext info, StringTokenizer args, CommandSession out)
    {
        String commandId = null;

        // get command arguments from the string tokenizer
        if (args.hasMoreTokens())
        {
           commandId = args.nextToken();
        }
        else
        {
            // A missing command ID is answered through reportBadRequest, not a syntax error
            // response.
            reportBadRequest(out);
            return false;
        }

        // no command id given
        if (commandId==null)
        {
            out.sendResponse(CommandSession.mmB_BAD_UNIT_ID, null);
        }
        else
        {
            // stop the command with the given id, or fail...
            try
            {
                // Cancelling needs a user connection on the writer. Any failure, including having
                // no connection, is reported as a failed operation with the exception's message.
                out.stopCommand(commandId);
            }
            catch (Exception e)
            {
                out.sendResponse(CommandSession.CMS_OPERATION_FAILED, "Stop failed: "+e.getMessage());
            }
        }

        return false;
    }
}

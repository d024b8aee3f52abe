/*
 * Stands in for a command whose class is named by a string, loading it with Class.forName and
 * creating it through its no-argument constructor on first use by execute, showHelp or logCommand.
 * The instance is kept in command and reused; if loading fails, the session gets a 408 response,
 * the call is skipped, and the next call tries again.
 */
package unnamed;

import java.util.StringTokenizer;

/**
 *  A lazy command builder. The command class is not actually loaded
 *  until the command is used.
 */
public final class LazyCommand
    extends CommandBase
{
    // The command that is launched
    public CommandBase command;
    
    // The type name of the command
    public String className = null;

    /**
     *  Make the lazy construct
     */
    public LazyCommand(String p_className)
    {
        className = p_className;
    }

    /**
     *  Run the command upon request
     */
    @Override
    public final boolean execute(CommandContext context,
                                 StringTokenizer tok,
                                 CommandSession session)
    {
        boolean l_result;
        
        if (l_result = ensureLoaded(session))
        {
            // Delegates through run on the loaded command rather than execute.
            return command.run(context, tok, session);
        }

        return false;
    }

    private boolean ensureLoaded(CommandSession p_session)
    {
        // Loads once: after a success command is non-null and later calls return true at once.
        if (command == null)
        {
            if (className == null)
            {
                p_session.sendResponse(408,
                                       "Unable to load null command class");
                return false;
            }
            
            Class l_class;

            // Try to load the class
            try
            {
                l_class = Class.forName(className);
            }
            catch (ClassNotFoundException l_e)
            {
                p_session.sendResponse(408,
                                       "Unable to load class " +
                                       className + " " + l_e.getMessage());
                return false;
            }

            try
            {
                // Any exception here, including a class that is not a CommandBase, is reported as
                // a 408 "Unable to run class" response.
                command = (CommandBase) l_class.newInstance();
            }
            catch (Exception l_e)
            {
                p_session.sendResponse(408,
                                       "Unable to run class " +
                                       className + " " + l_e.getMessage());
                return false;
            }
        }
        
        return true;
    }

    /**
     *  Show the help
     */
    @Override
    public final void showHelp(CommandContext context,
                               StringTokenizer tok,
                               CommandSession session)
    {
        // On load failure the 408 response goes out in place of help.
        if (ensureLoaded(session))
        {
            command.showHelp(context, tok, session);
        }
    }

    /**
     *  Log the command
     */
    @Override
    public final void logCommand(TagNode args,
                                 String cmdname,
                                 CommandSession session)
    {
        if (ensureLoaded(session))
        {
            command.logCommand(args, cmdname, session);
        }
    }
}

package unnamed;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * A command router will dispatch requests through to a command.
 *  When a command is to be executed in a session, the text is broken
 *  into a stream of words.  The first word specifies the command to route
 *  to.  The command may be an intermediate router, one that dispatches
 *  commands to sub-systems, or the actual code that will be executed.
 * <p>
 *  Commands to be executed through the router are added using
 *  the public register method.
 * <p>
 *  Note that this is a key part of the architecture whereby the
 *  syntax of the interface is dispatched in a tree-like fashion to
 *  the current context.  Each node in the tree manages the dispatch
 *  and the execution of the lower levels of the tree.
 */

public class CommandRouter extends CommandBase {

    /** Hash of commands indexed by the command name. */
    public Hashtable commands = new Hashtable();

	/** Name shown in the help output. */
	public String name = "[unknown]";

    /** A command router's execute method is to dispatch the request. */
    @Override
    public final boolean execute(
            CommandContext context,
            StringTokenizer f,
            CommandSession cs) {
        return dispatch(context, f, cs);
    }

    /**
     * Dispatch the command to the proper command object using the
     * next token in the stream.  Prepare and issue a bad command
     * message if no command exists for the word.
     */
    public final boolean dispatch(
            CommandContext context,
            StringTokenizer st,
            CommandSession cs) {
		String m;
        if (!st.hasMoreTokens()) {
            return showHelp(cs);
        }
		m = st.nextToken();
		// Register also upper-cases names, so command words match in any case.
		String cmd = m.toUpperCase();
		// No token or "?" both list this router's commands.
		if (cmd.equals("?")) {
			return showHelp(cs);
        }
        CommandBase hw;
        if ((hw=(CommandBase)commands.get(cmd)) != null) {
            // Remaining tokens go to the chosen command, which may itself be a router, giving the
            // nested dispatch.
            return hw.run(context, st, cs);
        } else {
		    // An unknown word reports a bad request. Its tokens are not consumed further.
		    reportBadRequest(cs);
	        return false;
        }
    }

    /**
     * Add a command to the router's repertoire.
     * @param command The command name.
     * @param cc The command object.
     */
    public final void register(String command,
            CommandBase cc) {
        // Registering the same name again, in any case, replaces the earlier command.
        commands.put(command.toUpperCase(), cc);
    }

    /**
     * Show the help, no topic was given.  Send a list of commands and
     * their one-line descriptions to the destination.
     * @param cs The session to send the help on.
     */
    private boolean showHelp(
            CommandSession cs) {
        cs.sendResponse(101, name + " commands:");
        cs.sendResponse(101, " " + name + " ? Help for these commands");
        // TreeSet gives the listing in alphabetical order. The keys are already upper-case from
        // register.
        TreeSet commandSet = new TreeSet(commands.keySet());
        for (Iterator i = commandSet.iterator(); i.hasNext();) {
            String command = ((String)i.next());
            command = command.toUpperCase();
            CommandBase hw = (CommandBase)commands.get(command);
            cs.sendResponse(101,
                                " " + name + " " + command + " - " +
                                 hw.description);
        }
        cs.finishCommand();
        return false;
    }
	/**
     * Show detailed help for the the command.
     * If something is given in the tokenizer, this will be used as a
     * keyword.
     * @param cc The context of the command to show help on.
     * @param st The parameter tokenizer.
     * @param cs The session to send the help lines to.
     */
	@Override
	public final void showHelp(
			CommandContext cc,
	        StringTokenizer st,
	        CommandSession cs) {
		// "?" lists the commands. A known topic passes the remaining tokens to that command's own
		// help. Any other topic is a bad request.
		if (st.hasMoreTokens()) {
			String topic = st.nextToken();
			if (topic.equals("?")) {
				showHelp(cs);
				return;
			}
			CommandBase c = (CommandBase)commands.get(topic.toUpperCase());
			if (c != null) {
				c.showHelp(cc, st, cs);
				return;
			};
            reportBadRequest(cs);
		} else {
			showHelp(cs);
		}
	}
	
};

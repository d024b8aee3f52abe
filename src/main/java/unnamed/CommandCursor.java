/*
 * Walks an array of CommandContext2 objects by index: current reads without moving, while next and
 * describeNext return the current item and then advance. Past the end or with a null array it
 * yields null, and describeCurrent yields an empty string.
 */
package unnamed;

/**
 * A CommandCursor is used to obtain the currently active commands
 * when they are involved in pending streams of commands.
 */

public final class CommandCursor extends CommandContext2 {

	public CommandContext2[] commands= null;
	public int index= 0;
	
	/**
	 * Create a cursor over a set of commands.
	 * @param commands		A set of active commands.
	 */
	
	public CommandCursor(CommandContext2[] commands) {
		this.commands = commands;
		index= 0;
	}

	/**
	 * Obtain the currently indexed command.
	 * @return the current command, or null if there is none.
	 */
	
	public final CommandContext2 current() {
		CommandContext2 result=null;
		if (commands != null && index<commands.length) {
			result= commands[index];
		}
		return result;
	}
	
	public final CommandContext2 next() {
		CommandContext2 result=current();
		// The index advances even past the end, so repeated calls keep returning null.
		index++;
		return result;
	}
	
	public final String describeCurrent() {
		CommandContext2 commandContext= current();
		if (commandContext == null) {
			return "";
		}
		return " sessionId="+commandContext.getSessionId()+" commandId="+commandContext.getCommandId();
	}

	public final String describeNext() {
		String description=describeCurrent();
		index++;
		return description;
	}
}

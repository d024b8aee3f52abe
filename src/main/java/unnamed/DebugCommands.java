/*
 * Registers a new DebugCommand with the CommandProcessor under the name "debug" each time register
 * is called.
 */
package unnamed;

/** Registers the debugging commands.
 */
public final class DebugCommands extends CommandGroup
{
	/** Register the DEBUG command.
	 */
	public static void register()
	{
		CommandProcessor.registerCommand("debug", new DebugCommand());
	}
}

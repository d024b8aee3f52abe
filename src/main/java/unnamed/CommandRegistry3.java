/*
 * Binds each built-in command keyword to a handler instance in the CommandProcessor registry. Most
 * keywords get their own new instance, but get/show share one object and tree/report share
 * another. Any state held in a shared object is therefore common to both of its keywords.
 */
package unnamed;

/** Registers the built-in commands.
 */
public final class CommandRegistry3 extends CommandGroup
{
	//-------------------------------------------------------------------------
	//------------------------ public interface -------------------------------
	/** Register the built-in commands.
	 */
	public static void registerCommands()
	{
		CommandProcessor.registerCommand("ci", new CBusGetSetCommand());
		
		CommandProcessor.registerCommand("do", new DoCommand());

		CommandProcessor.registerCommand("getstate", new GetStateCommand());
		CommandProcessor.registerCommand("getstatus", new GetStatusCommand());
		CommandProcessor.registerCommand("id", new IdentifyCommand());
		CommandProcessor.registerCommand("new", new NewCommand());
		CommandProcessor.registerCommand("off", new OffCommand());
		CommandProcessor.registerCommand("on", new OnCommand());
		CommandProcessor.registerCommand("ramp", new RampCommand());
		CommandProcessor.registerCommand("terminateramp", new TerminateRampCommand());
		
		CommandProcessor.registerCommand("recall", new RecallCommand2());
		CommandProcessor.registerCommand("send", new SendCommand());
		
		CommandProcessor.registerCommand("set", new SetCommand());
		
		// add the synonymous status commands 'get'/'show'
		GetCommand getCmd = new GetCommand();
		CommandProcessor.registerCommand("get", getCmd);
		CommandProcessor.registerCommand("show", getCmd);
		CommandProcessor.registerCommand("store", new RecallWriteCommand());
		
		// add the network status commands 'tree' and 'report'
		NetworkStatusCommand statusCmd = new NetworkStatusCommand();
		CommandProcessor.registerCommand("tree", statusCmd);
		CommandProcessor.registerCommand("report", statusCmd);
		
		CommandProcessor.registerCommand("scene", new PlaybackCommand());
		// test_response is registered in the same way as the user-facing commands.
		CommandProcessor.registerCommand("test_response", new TestResponseCommand());
		
		CommandProcessor.registerCommand("treexml", new TreeXmlCommand());

	}
}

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
		CommandRegistry2.registerCommand("ci", new CBusGetSetCommand());
		
		CommandRegistry2.registerCommand("do", new DoCommand());

		CommandRegistry2.registerCommand("getstate", new GetStateCommand());
		CommandRegistry2.registerCommand("getstatus", new GetStatusCommand());
		CommandRegistry2.registerCommand("id", new IdentifyCommand());
		CommandRegistry2.registerCommand("new", new NewCommand());
		CommandRegistry2.registerCommand("off", new OffCommand());
		CommandRegistry2.registerCommand("on", new OnCommand());
		CommandRegistry2.registerCommand("ramp", new RampCommand());
		CommandRegistry2.registerCommand("terminateramp", new TerminateRampCommand());
		
		CommandRegistry2.registerCommand("recall", new RecallCommand2());
		CommandRegistry2.registerCommand("send", new SendCommand());
		
		CommandRegistry2.registerCommand("set", new SetCommand());
		
		// add the synonymous status commands 'get'/'show'
		GetCommand getCmd = new GetCommand();
		CommandRegistry2.registerCommand("get", getCmd);
		CommandRegistry2.registerCommand("show", getCmd);
		CommandRegistry2.registerCommand("store", new RecallWriteCommand());
		
		// add the network status commands 'tree' and 'report'
		NetworkStatusCommand statusCmd = new NetworkStatusCommand();
		CommandRegistry2.registerCommand("tree", statusCmd);
		CommandRegistry2.registerCommand("report", statusCmd);
		
		CommandRegistry2.registerCommand("scene", new PlaybackCommand());
		CommandRegistry2.registerCommand("test_response", new TestResponseCommand());
		
		CommandRegistry2.registerCommand("treexml", new TreeXmlCommand());

	}
}

/*
 * Handles PORT REFRESH: reloads the port library, then closes the active supporter only when it is
 * open and not already closed, replying 408 for each refusal or failure.
 */
package unnamed;

import java.util.StringTokenizer;

/**
 * Command class for PORT REFRESH support
 */
public final class PortRefreshCommand extends CommandBase
{
	/**
	 * The only constructor.
	 */
	public PortRefreshCommand()
	{
		super();
		accessControl = new AccessLevel(4);
		description = "Refresh the known local serial ports";
		helpLines = new String[]
			{
				"syntax: PORT REFRESH",
				"Refresh the known local serial ports."
			};
	}

	@Override
	public final boolean execute(CommandContext context, StringTokenizer st, CommandSession cs)
	{
		// Any token after the command words is rejected with 400 and no message.
		if (st != null && st.hasMoreTokens())
		{
			cs.sendResponse(400,null);
			return false;
		}
		try
		{
			// A failed reload is caught whole and its message sent back with 408.
			PortPowerSupport.getInstance().loadSupporter();
		} catch (Exception e)
		{
			cs.sendResponse(408,"Error refreshing port library: "+e.getMessage());
			return false;
		}
		if (PortPowerSupport.getInstance().supporter == null)
		{
			cs.sendResponse(408,"No active port library!  This is a SERIOUS problem.  Please report this to technical support.");
			return false;
		}

		// Only a supporter that passes both checks reaches close() and the OK reply.
		if (PortPowerSupport.getInstance().supporter.isClosed())
		{
			cs.sendResponse(408,"This command is not applicable.  The list of ports is automatically updated.");
			return false;
		}
		if (!PortPowerSupport.getInstance().supporter.isOpen())
		{
			cs.sendResponse(408,"This command is not applicable.  The list of ports cannot be refreshed unless the software is restarted.");
			return false;
		}

		PortPowerSupport.getInstance().supporter.close();


		this.reportOk(cs);
		return false;
	}
}

package unnamed;

/** Internal command with a fixed delimiter and no session.
 */
public final class DelimitedLineCommand extends PendingCommand
{
	/** Create a new command without a session.
	 */
	public DelimitedLineCommand()
	{
		// No session is given, so send failures have nowhere to be reported and are ignored.
		super(null);
		locked = true;
		closed = true;
		command = "\r||";
	}

	@Override
	public final void handleSendFailure(int sendFailed)
	{
		/* nothing to do here */
	}
}

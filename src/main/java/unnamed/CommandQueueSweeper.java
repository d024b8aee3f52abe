package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 * Thread that periodically checks for expired commands and stuck tasks.
 */
public final class CommandQueueSweeper implements Runnable
{
	/** Thread for the sweeper. */
	private Thread thread = null;

	/** The network (not set by the constructor) */
	public CBusNetwork network;

	/** The task queuer to be controlled */
	public MessageSender queue;

	/** The handler to be checked for expired commands */
	public CBusReceiver expiryHandler;

	/** Sweep timeout (msec) */
	public long sweepTimeout = 2000;

	/**
	 * @param network The network whose settings provide the sweep timeout
	 * @param q Queue to be controlled
	 * @param expiry Handler with command queues for timeouts
	 */
	public CommandQueueSweeper(CBusNetwork network, MessageSender q, CBusReceiver expiry)
	{
		queue = q;
		expiryHandler = expiry;
		try
		{
			// The project setting sweep-timeout, in msec, sets both the sleep between sweeps and
			// the value passed to checkTimeouts. A non-numeric value falls back to 2000.
			sweepTimeout = Long.parseLong(network.getProjectSetting("sweep-timeout","2000"));
		} catch (NumberFormatException nfe)
		{
		 sweepTimeout = 2000;
		}
		// The thread starts inside the constructor, so queue and expiryHandler must be assigned
		// before this point.
		thread = new Thread(this,"CBusCommandQueueSweeper");
		thread.start();
	}

	/** Thread startup */
	public final void run()
	{
		try
		{
			// The loop ends once stop() clears thread. An interrupt only cuts the current sleep
			// short, and the sweep for that round is skipped.
			while (Thread.currentThread() == thread)
			{
				try
				{
					Thread.sleep(sweepTimeout);
					sweep(sweepTimeout);
				}
				catch (InterruptedException exc)
				{
				}
			}
		}
		finally
		{
		}
	}

	/** Stops the sweeper. */
	public final void stop()
	{
		Thread t = thread;
		thread = null;
		t.interrupt(); // break it out of sleep
	}

	/**
	 * Checks for expired commands and stuck tasks.
	 */
	private void sweep(long msec)
	{
		try
		{
			if (expiryHandler != null)
				expiryHandler.checkTimeouts(msec);
			if (queue != null)
				queue.checkStuck();
		}
		finally
		{
		}
	}
}

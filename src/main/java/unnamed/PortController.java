/*
 * Tracks ports by id in two parallel arrays, ports and portStates, indexed by each Port's portId.
 * attachPort binds a channel to a port that must already be marked reserved, then opens it, and
 * undoes the binding if open fails. close marks the port as closing, then flushes and closes it.
 * It releases the slot on success or PortIOException, which resets the state to idle and wakes
 * threads waiting on this controller.
 */
package unnamed;

import portio.PortIOException;

public abstract class PortController
{
	public static final int PORT_CLOSED = 0;
	public static final int PORT_RESERVED = 1;
	public static final int PORT_OPEN = 2;
	public static final int PORT_CLOSING = 4;
	public static final int PORT_ERROR = 5;
	public static final int PORT_ANY = 7;
	
	public int portCount;
	public PortDriverInfo config = new PortDriverInfo();
	public Port[] ports;
	
    public static final int STATE_IDLE = 0;
    public static final int STATE_OPENING = 1;
    public static final int STATE_ACTIVE = 2;
    public static final int STATE_CLOSING = 3;
    public static final int STATE_FAILED = 4;
	
	public int[] portStates;

	public final PortDriverInfo copyConfig()
	{
		return (PortDriverInfo)config.clone();
	}
	public abstract void open(PortChannel p) throws PortIOException;

	public final void attachPort(PortChannel ch, Port p) throws PortIOException
	{
		this.bindPort(ch,p);
		try
		{
			ch.control.open2();
		}
		catch (PortIOException ex)
		{
			this.releasePort(ch);
			throw ex;
		}
	}

	public final void close(PortChannel channel) throws PortIOException
	{
		byte portId = channel.control.portId;

		// mark the port as closing
		synchronized (this)
		{
			// The check and the update happen under the controller lock, so two closers cannot
			// both pass. A state below active, such as reserved, means the port was never opened.
			int status = portStates[portId];
			if (status < STATE_ACTIVE)
			{
				throw new PortIOException("Port not opened yet");
			}
			portStates[portId] = PORT_CLOSING;
		}

		try
		{
			channel.control.flush(0);
			channel.control.close2();
		}
		catch (PortIOException ex)
		{
			releasePort(channel);
			throw ex;
		}
		this.releasePort(channel);
    }
	
	private synchronized void bindPort(PortChannel ch, Port p) throws PortIOException
	{
		byte portId = p.portId;
		if (portStates[portId] != PORT_RESERVED)
		{
			throw new PortIOException("Port being opened by another");
		}
		ch.control = p;
		ports[portId] = p;
		portStates[portId] = STATE_ACTIVE;
	}

	private synchronized void releasePort(PortChannel ch)
	{
		byte portId = ch.control.portId;
		ch.control = null;
		ports[portId] = null;
		portStates[portId] = STATE_IDLE;
		this.notifyAll();
	}
}

/*
 * Holds on/off flags for the RTS, CTS, DTR, DSR and DCD serial lines and formats them as one
 * On/Off line.
 */
package unnamed;

public final class SerialPortStatus extends BaseSerialStatus implements Cloneable
{
	public boolean dcdIn = false;
	public boolean dsrIn = false;
	public boolean dtrOut = false;
	public boolean ctsIn = false;
	public boolean rtsOut = false;

	public SerialPortStatus() 
	{
		super();
	}

	public final String toString()
	{
		String s =  "RTS Out=" + (rtsOut ? "On" : "Off")+", CTS In=" + (ctsIn ? "On" : "Off")+", DTR Out=" + (dtrOut ? "On" : "Off")+", DSR In=" + (dsrIn ? "On" : "Off")+", DCD In=" + (dcdIn ? "On" : "Off");
		return s;
	}

	/**
	 * Relies on the inherited clone; if cloning is refused it prints the exception and returns
	 * null.
	 */
	public final Object clone() 
	{
		try
		{
			return super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			// Unreachable: but must be caught.
			System.out.println("SerialPortStatus: " + e);
			return null;
		}
	}
}

/*
 * Adapts a PortChannel to OutputStream by passing each write through to the channel's control
 * object, which flush also waits on for sent data to drain.
 */
package unnamed;

import java.io.OutputStream;

import portio.PortIOException;

public final class PortOutputStream  extends OutputStream
{
	private PortChannel port;
	private byte buf[] = new byte[1];

	
	
	public PortOutputStream(PortChannel s) 
	{
		port = s;
	}

	public final void write(int b) throws PortIOException 
	{
		// The byte goes into a reused one-element buffer, so no array is allocated per call.
		buf[0] = (byte)b;
		port.control.write2(buf, 0, 1);
	}
	public final void write(byte[] buffer) throws PortIOException 
	{
		port.control.write2(buffer, 0, buffer.length);
	}
	public final void write(byte[] buffer, int offset, int length) throws PortIOException 
	{
		port.control.write2(buffer, offset, length);
	}
	
	public final void flush() throws PortIOException 
	{
		// 0 waits up to a week for the sent data to drain.
		port.control.flush(0);
	}

}

/*
 * Abstract port offering open, close, read and write by offset and length, and flush with a
 * timeout. It also covers DTR and RTS control, status and parameter access, a listener hook and
 * reset. Every operation reports failure with PortIOException.
 */
package unnamed;

import portio.PortIOException;

public abstract class Port
{
	/**
	 * Index of this port in the controller's ports and portStates arrays.
	 */
	public byte portId;
	
	public abstract void open2() throws PortIOException;
	public abstract void close2() throws PortIOException;
	public abstract int write2(byte[] data, int offset, int len) throws PortIOException;
	public abstract int read(byte[] data, int offset, int len) throws PortIOException;
	public abstract int available() throws PortIOException;
	public abstract void flush(int timeoutInSeconds) throws PortIOException;
	public abstract void setControlLines(boolean dtr, boolean rts) throws PortIOException;
	public abstract BaseParams getStatus() throws PortIOException;
	public abstract void setParameters(SerialPortParams params) throws PortIOException;
	public abstract BaseSerialStatus getFrame(boolean b) throws PortIOException;
	public abstract void setListener(SerialPortStatus port) throws PortIOException;
	public abstract void reset() throws PortIOException;
}

/*
 * Adapts a PortChannel's control object to InputStream, and every read form goes through the
 * array-range read. Once a port read returns zero or less, the stream latches end-of-file and
 * returns -1 from then on without touching the port.
 */
package unnamed;

import java.io.InputStream;

import portio.PortIOException;

public final class PortInputStream extends InputStream {
	private PortChannel port;

	private boolean eof;

	private byte[] singleByte = new byte[1];

	public PortInputStream( PortChannel port ) {
		this.port = port;
	}
	public final int read(byte[] buffer, int offset, int length)
		throws PortIOException
	{
		if (eof) {
			return -1;
		}

		int nr = port.control.read(buffer,offset,length);
		if (nr <= 0) {
			eof = true;
			return -1;
		}

		return nr;
	}

	public final int read(byte[] buffer)
		throws PortIOException
	{
		return read(buffer, 0, buffer.length);
	}

	public final int read()
		throws PortIOException
	{
       	int nr;
		if ((nr = read(singleByte, 0, 1)) <= 0) {
			return -1;
		}
		else {
			// Masks the byte to 0–255, so the byte 0xFF returns 255 instead of -1, which callers
			// would take for end of stream.
			return singleByte[0] & 0xFF;
		}
	}

	public final int available()
		throws PortIOException
	{
		return port.control.available();
	}
}

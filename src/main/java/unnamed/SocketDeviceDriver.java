/*
 * Runs one TCP connection to a serial server for several ports. The constructor exchanges an
 * 8-byte packet to learn the port counts, sizes the port and state arrays, and then starts a
 * reader thread and a KeepalivePinger. open reserves a port index and attaches a HostSerialPort.
 * write sends bytes straight to the socket, while run reads server packets and dispatches each one
 * to the port it names. acquire and release expose a lock that write itself never takes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.locks.ReentrantLock;

import portio.PortIOException;

/**
 * Host driver of a networked serial server (the code also calls it PortConnection): one TCP
 * connection carries the 8-byte control packets of all the server's ports, as HostSerialPort
 * builds them (command, port, arguments), a send header being followed by its data.
 * The server answers with 8-byte packets naming the command and the port:
 * <ul>
 * <li>0 (asked on connecting): byte 2 the number of serial ports, byte 3 of parallel ports</li>
 * <li>1, 2, 15 enable, disable, reset; 11, 24 parameters; 12 flow control; 8 modem lines:
 * the status in byte 2</li>
 * <li>9 line status: the status in byte 2, the line states in byte 3</li>
 * <li>3 a sent block was taken; 17 the sent data has drained</li>
 * <li>4 received data: its length in bytes 2-3 (low first), its error in byte 4, then the data</li>
 * </ul>
 */
public final class SocketDeviceDriver extends PortController implements Runnable
{
	/** The server's TCP port */
	public static int serverPort = 771;

	public int debugLevel;
	public String address;
	private Socket socket;
	private DataInputStream input;
	private OutputStream output;
	private final ReentrantLock writeLock = new ReentrantLock();

	/**
	 * Connect to the server and learn its ports
	 */
	public SocketDeviceDriver(String host, int debugLevel) throws PortIOException
	{
		this.debugLevel = debugLevel;
		this.address = host;
		// The first packet sent is all zeros, which is command 0, the request for the port counts.
		byte[] packet = new byte[8];
		try
		{
			socket = new Socket(host, serverPort);
			socket.setTcpNoDelay(true); // each packet goes out at once, a send header and its data alike
			input = new DataInputStream(socket.getInputStream());
			output = socket.getOutputStream();
			output.write(packet);
			output.flush();
			// readFully waits for a full 8-byte answer, and the answer overwrites the same buffer.
			input.readFully(packet);
		}
		catch (IOException e)
		{
			throw new PortIOException("Can't connect to " + host + ": " + e.getMessage());
		}
		// The counts are read as unsigned bytes, so each lies in 0-255, and portCount is their
		// sum.
		config.serialCount = packet[2] & 0xFF;
		config.parallelCount = packet[3] & 0xFF;
		portCount = config.serialCount + config.parallelCount;
		ports = new Port[portCount];
		portStates = new int[portCount];
		// The reader starts only after portCount and ports are set, because run uses both.
		new Thread(this, "SocketDeviceDriver " + host).start();
		// The KeepalivePinger is given this driver, but no reference to it is kept here.
		new KeepalivePinger(this);
	}

	/**
	 * Reserve the channel's port and open it
	 */
	public void open(PortChannel channel) throws PortIOException
	{
		// The check and the reservation happen in one synchronized block, so two calls to open for
		// the same closed port cannot both pass the check. attachPort runs after the block.
		synchronized (this)
		{
			// A negative or too-large index fails before portStates is read.
			if (channel.index < 0 || channel.index >= portCount)
				throw new PortIOException("No such port");
			if (portStates[channel.index] != PORT_CLOSED)
				throw new PortIOException("Port in use");
			portStates[channel.index] = PORT_RESERVED;
		}
		attachPort(channel, new HostSerialPort(channel.index, channel));
	}

	public void acquire()
	{
		writeLock.lock();
	}

	public void release()
	{
		writeLock.unlock();
	}

	public void write(byte[] data) throws PortIOException
	{
		write(data, 0, data.length);
	}

	public void write(byte[] data, int offset, int length) throws PortIOException
	{
		try
		{
			// Each write is flushed at once.
			output.write(data, offset, length);
			output.flush();
		}
		catch (IOException e)
		{
			throw new PortIOException("Write failed: " + e.getMessage());
		}
	}

	/**
	 * Read received data that follows a packet; only called from the reader thread
	 */
	public void read(byte[] data, int offset, int length) throws PortIOException
	{
		try
		{
			// readFully blocks until all length bytes arrive. If the stream ends first it throws
			// an EOFException, which is wrapped here like any other IOException.
			input.readFully(data, offset, length);
		}
		catch (IOException e)
		{
			throw new PortIOException("Read failed: " + e.getMessage());
		}
	}

	public void skipBytes(int count) throws PortIOException
	{
		// The skipped bytes are read into a throwaway buffer so that the stream stays lined up on
		// the next packet header.
		read(new byte[count], 0, count);
	}

	/**
	 * Zero a packet buffer
	 */
	public static void clearBytes(byte[] buffer)
	{
		java.util.Arrays.fill(buffer, (byte)0);
	}

	/**
	 * Pass each packet from the server to its port, until the connection ends
	 */
	public void run()
	{
		byte[] packet = new byte[8];
		try
		{
			for (;;)
			{
				input.readFully(packet);
				// Byte 1 names the port and is read as unsigned. Ids at or beyond portCount, and
				// indexes with no attached port, give a null port.
				int id = packet[1] & 0xFF;
				HostSerialPort port = (id < portCount) ? (HostSerialPort)ports[id] : null;
				// Data for an unknown port still has to be consumed, or its bytes would be read as
				// the next header.
				if (port == null)
				{
					// data for a port that is not open is dropped
					if (packet[0] == 4)
						skipBytes((packet[2] & 0xFF) | ((packet[3] & 0xFF) << 8));
					continue;
				}
				// Command codes that are not listed are ignored, and no further bytes are read for
				// them.
				switch (packet[0])
				{
				case 1: case 2: case 15:
					port.fasCallback(packet[2]);
					break;
				case 11: case 24:
					port.fasExtParamsCallback(packet[2]);
					break;
				case 12:
					port.fasFlowCtrlCallback(packet[2]);
					break;
				case 8:
					port.fasSetModemCallback(packet[2]);
					break;
				case 9:
					port.fasStatusChangeCallback(packet[2], packet[3]);
					break;
				case 3:
					port.resumeSend();
					break;
				case 17:
					port.sendCompleteCallback();
					break;
				case 4:
					// The length is little-endian in bytes 2-3: 0x10 then 0x02 gives 0x0210, which
					// is 528. The data that follows stays on the stream for the port to read
					// through read, and this loop then goes straight on to the next header.
					port.receiveCallback(packet[4], (packet[2] & 0xFF) | ((packet[3] & 0xFF) << 8));
					break;
				}
			}
		}
		catch (IOException e)
		{
			// A read error or a closed connection ends the thread. The error is printed only at
			// debug level 4 or above.
			if (debugLevel >= 4)
				System.out.println("SocketDeviceDriver " + address + ": " + e);
		}
	}
}

package unnamed;

import portio.PortIOException;

/*
 * Send keepalive pulses
 * To keep the sockets alive, we send a periodic keepalive pulse
 */
 
public final class KeepalivePinger implements Runnable
{
	private SocketDeviceDriver port;
	public KeepalivePinger (SocketDeviceDriver port) {
		this.port = port;
		// The constructor starts its own thread, so pinging begins at once and the loop never
		// ends.
		Thread thread = new Thread (this);
		thread.start ();
	}

	public final void run () {
		// This is a 8 byte buffer ...
		byte[] keepAliveBuffer = new byte [8];
		// ... with 0x15 as the first byte of the keep alive data
		keepAliveBuffer [0] = (byte)0x15;
		for (;;) {
			// Holding the port keeps the keepalive write from interleaving with other writes. It
			// is released even after a failed write.
			port.acquire ();
			try {
				port.write (keepAliveBuffer);
			} catch (PortIOException e) {
				System.out.println ("Keepalive: " + e);
			}
			port.release ();
			pause ();
		}
	}
	/**
	 * Waits 90 seconds on this object's monitor; an interrupt only cuts the pause short.
	 */
	private synchronized void pause () {
		try {
			wait (90000);
		} catch (InterruptedException e) {}
	}
}

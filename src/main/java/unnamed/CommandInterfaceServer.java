/*
 * Opens the command listener and starts one CommandSocket thread for each accepted connection,
 * looping for good once listening has begun. The plain port comes from the command-port setting,
 * while the secure listener passes port 0 and a true flag to ServerSocketFactory. activeCount is
 * shared by the whole class and is guarded by the class lock through its two static accessors.
 */
package unnamed;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts command interface connections (config command-port, default 20023; the secure one on
 * the secure base port) and runs a CommandSocket for each on its own thread. Also keeps the count
 * of active sessions at access level 7 or above.
 */
public final class CommandInterfaceServer extends PropertyHolder implements Runnable {
	public ServerSocket serverSocket;

	public int port;

	public boolean secure = false;

	/** Sessions at level 7 or above; CommandSocket adjusts it. */
	private static int activeCount = 0;

	public CommandInterfaceServer(boolean secure) {
		this.secure = secure;
	}

	public static synchronized int getActiveCount() {
		return activeCount;
	}

	public static synchronized void adjustActiveCount(int delta) {
		activeCount += delta;
	}

	/**
	 * Runs until the server socket cannot be created; that ends with log event 913. A failed
	 * accept is ignored and accepting continues. CommandSocket itself refuses clients that access
	 * control does not allow.
	 */
	public final void run() {
		try {
			// A non-numeric command-port value throws here and is logged by the outer catch, in
			// the same way as a socket that cannot be opened.
			port = secure ? 0 : Integer.parseInt(ConfigProperties.getParameter("command-port", "20023"));
			serverSocket = ServerSocketFactory.createServerSocket2(port, secure);
			while (true) {
				try {
					Socket socket = serverSocket.accept();
					new Thread(new CommandSocket(socket), "CmdSocket").start();
				} catch (IOException e) {
					// Ignore a failed connection and keep accepting
				}
			}
		} catch (Exception e) {
			Log.logEvent(1, 913, settings, "Can't start " + (secure ? "secure " : " ")
					+ "command interface socket on port: " + port + " (" + e.getMessage() + ")");
		}
	}
}

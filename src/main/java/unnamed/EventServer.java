/*
 * Accepts monitoring connections on a port and turns each admitted socket into a log sink. run
 * opens the server socket through ServerSocketFactory and then accepts clients forever.
 * CommandContext.connect applies access control to each client. Clients whose handle is at least 2
 * get an EventSink that writes SysEvent log output in the command.encoding charset; all others are
 * closed.
 */
package unnamed;

import com.brinono.cgate.access.AccessControlException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
The event server listens for connections on a designated socket and accepts connections for
monitoring.
**/
public final class EventServer extends PropertyHolder implements Runnable {

	public int port;
	public ServerSocket serverSocket;
	public boolean secure = false;

	public EventServer(int aPort, boolean aSecureMode) {
		port = aPort;
		secure = aSecureMode;
	}

	/**
	Runnable interface.
	This method is run when the EventServer is started.
	**/
	public final void run() {
		Socket socket;
		EventSink eventSink;
		BufferedWriter bw;

		try {

			serverSocket = ServerSocketFactory.createServerSocket2(port, secure);

			String encoding = ConfigProperties.getParameter("command.encoding", "utf-8");

			// Accept connections for as long as the server socket is open
			for(;;) {

				try {

					// An IOException from accept or from setting up one client is dropped, and the
					// loop goes on to the next accept.
					socket = serverSocket.accept();
					InetAddress inetAddress = socket.getInetAddress();

					CommandContext clientContext;

					try {
						clientContext = CommandContext.connect(null, null, socket);
					} catch(AccessControlException ex) {
						// A refused connection gets a context with handle 0, which is below the
						// threshold, so its socket is closed.
						clientContext = new CommandContext(0);
					}

					if(clientContext.handle >= 2) {
						Log.logEvent(9, 803, settings, "Host:" + inetAddress.toString() + " opened event interface from port: " + socket.getPort() + " on local port: " + socket.getLocalPort());

						bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), encoding));
						eventSink = new EventSink(bw, "SysEvent");
						Log.addSink(eventSink);

					} else {
						socket.close();
						Log.logEvent(4, 805, settings, "Access control refused event connection from " + inetAddress.toString());
					}

				} catch (IOException ex) { }
			}

		} catch(Exception ex) {
			Log.logEvent(1, 913, settings, "Can't start " + ((secure) ? "secure " : " ") + "event server socket on port: " + port + " (" + ex.getMessage() + ")");
		}
	}
}

/*
 * Opens an outgoing socket and registers an EventSink over it with Log, so events logged
 * afterwards are written to that connection.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;

/** In event-mode socket, connects out to event-host:event-port and streams every event to it. */
public final class EventSocketConnector
{
	public Socket socket = null;

	public EventSink sink = null;

	/** Connects and adds the connection to the event sinks. A failure is logged. */
	public final void connect(String host, int port)
	{
		try
		{
			socket = new Socket(host, port);
			String encoding = ConfigProperties.getParameter("command.encoding", "utf-8");
			// The character set comes from command.encoding, defaulting to utf-8; an unsupported
			// name throws an IOException subclass and is logged in the same way as a connect
			// failure.
			sink = new EventSink(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), encoding)), "EventSocket");
			Log.addSink(sink);
		}
		catch (IOException e)
		{
			Log.logEvent(1, 910, null, "Can't connect to " + host + ":" + port + " (" + e.getMessage() + ")");
		}
	}
}

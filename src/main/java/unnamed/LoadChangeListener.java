/*
 * Runs a listening socket that streams load change events to connected clients. run opens the
 * server socket on the given port, secure or not, and loops accepting connections. Each accepted
 * socket gets a CommandContext from its connection. If that context's handle is at least
 * MONITOR_LEVEL, an EventSink writing to the socket is added to the EventBus; otherwise the socket
 * is closed and the refusal is logged. run blocks in accept and returns only after a setup failure
 * or an exception that is not an IOException, so it needs a thread of its own.
 */
package unnamed;

import com.brinono.cgate.access.AccessControlException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class LoadChangeListener extends PropertyHolder implements Runnable {
    public ServerSocket serverSocket;

    public int port;

    public boolean secure = false;

    public LoadChangeListener(final int port, final boolean secure) {
        this.port = port;
        this.secure = secure;
    }

    @Override
    public final void run() {

        try {

            // First, get the server socket
            serverSocket = ServerSocketFactory.createServerSocket2(port, secure);
            // The writer encoding comes from the command.encoding setting, defaulting to utf-8,
            // and is read once for all connections.
            String encoding = ConfigProperties.getParameter("command.encoding", "utf-8");

            // Then accept calls in a loop
            while (true) {
                try {
                    Socket socket = serverSocket.accept();
                    InetAddress addressInet = socket.getInetAddress();

                    CommandContext context;
                    try {
                        // A connection refused by access control is not dropped here. It gets a
                        // context built from NONE_LEVEL and then goes through the same handle test
                        // below, where it is closed and logged if the handle is under
                        // MONITOR_LEVEL.
                        context = CommandContext.connect(null, null, socket);
                    }
                    catch (AccessControlException ex) {
                        context = new CommandContext(AccessLevel.NONE_LEVEL);
                    }

                    if (context.handle >= AccessLevel.MONITOR_LEVEL) {
                        Log.logEvent(
                                9,
                                803,
                                settings,
                                "Host:" + addressInet.toString()
                                        + " opened load change interface from port: "
                                        + socket.getPort() + " on local port: "
                                        + socket.getLocalPort());

                        // The socket stays open.  No thread required.
                        BufferedWriter out =
                                new BufferedWriter(new OutputStreamWriter(
                                        socket.getOutputStream(), encoding));
                        // The loop keeps no reference to the socket or the writer; after this, the
                        // EventSink registered on the EventBus is their only holder in this code.
                        EventBus.addListener(new EventSink(out, "LoadChange"));
                    }
                    else {
                        socket.close();
                        Log.logEvent(
                                4,
                                805,
                                settings,
                                "Access control refused "
                                        + (secure ? "secure " : " ")
                                        + "load change connection from "
                                        + addressInet.toString());
                    }

                }
                catch (IOException e) {
                    // Ignore a failed connection and keep accepting
                }
            }
        }
        catch (Exception e) {
            // Reached when creating the server socket fails, or when any exception other than an
            // IOException escapes the accept loop; in both cases the listener stops for good.
            Log.logEvent(1, 913,
                    null, "Can't start " + (secure ? "secure " : " ")
                    + "load change port socket on port: " + port + " ("
                    + e.getMessage() + ")");
        }
    }
}

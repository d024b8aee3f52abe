/*
 * Listens on a server socket, secure or plain, and turns each admitted connection into an event
 * feed: its output is wrapped in a writer and registered with EventLogger as a ConfigChange sink,
 * while refused connections are closed. run keeps accepting until a non-I/O exception ends it.
 */
package unnamed;

import com.brinono.cgate.access.AccessControlException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class ConfigChangeServer
  extends PropertyHolder
  implements Runnable
{
  public ServerSocket serverSocket;
  public int port;
  public boolean secure = false;
  /**
   * Read once at construction; each admitted connection's writer uses it.
   */
  public String encoding = ConfigProperties.getParameter("command.encoding", "utf-8");


  public ConfigChangeServer(int p, boolean s)
  {
    port = p;
    secure = s;
  }

  public final void run()
  {
    try
    {
      CommandContext c = null;
      serverSocket = ServerSocketFactory.createServerSocket2(port, secure);
      do
      {
        // An I/O error from accept or writer setup is ignored and accepting resumes; any other
        // exception, including failure to create the socket, ends run after the log below.
        try
        {
          for(;;)
          {
            Socket socket = serverSocket.accept();
            InetAddress inetaddress = socket.getInetAddress();
            try
            {
              c = CommandContext.connect(null, null, socket);
            }
            catch(AccessControlException e)
            {
              c = new CommandContext(0);
            }
            // Only a handle of 2 or more is admitted, and its socket stays open for the event
            // sink.
            if(c.handle >= 2)
            {
              Log.logEvent(9, 803, settings, "Host:" + inetaddress.toString() + " opened config change interface from port: " + socket.getPort() + " on local port: " + socket.getLocalPort());
              BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), encoding));
              EventLogger.addListener(new EventSink(writer, "ConfigChange"));
              continue;
            }
            socket.close();
            Log.logEvent(4, 806, settings, "Access control refused " + (secure ? "secure " : " ") + "config change connection from " + inetaddress.toString());
          }
        }
        catch(IOException ex) { }
      } while(true);
    }
    catch(Exception e)
    {
      Log.logEvent(2, 915, null, "Can't start " + (secure ? "secure " : " ") + "config change port socket on port: " + port + " (" + e.getMessage() + ")");
      return;
    }
  }

}

/*
 * Wraps one numbered channel of a PortController. Construction opens the channel on the
 * controller, close releases it, and each stream getter returns a new stream bound to this
 * channel. configure and getState go through the control field, which nothing here assigns, so it
 * must be set before either is called.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import portio.PortIOException;

public class PortChannel
  {
    public PortController port;
    public int index;
    public Port control;

    public PortChannel(PortController port, int index)
        throws PortIOException
      {
        this.port = port;
        this.index = index;
        port.open(this);
      };
    final public void close()
      throws PortIOException
      {
        port.close(this);
      };
    final public InputStream getInputStream()
      {
        return new PortInputStream(this);
      };
    final public OutputStream getOutputStream()
      {
        return new PortOutputStream(this);
      };
    final public void configure(boolean sendControl, boolean receiveControl)
      throws PortIOException
      {
        control.setControlLines(sendControl, receiveControl);
      };
    final public BaseSerialStatus getState(boolean sendControl)
        throws PortIOException
      {
        return control.getFrame(sendControl);
      };
  };

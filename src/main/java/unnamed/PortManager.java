/*
 * Abstraction over serial ports. Callers list ports by name, open one with an owner string to get
 * a StreamPair, set its serial parameters, flow control and line states, then close it. The
 * setters declare NoOpenPortException, so callers open the port with openPort before configuring
 * it.
 */
package unnamed;

import com.brinono.portpower.common.NoOpenPortException;
import com.brinono.portpower.common.NoSuchPortException;
import com.brinono.portpower.common.PortInUseException;
import com.brinono.portpower.common.StreamFailureException;
import com.brinono.portpower.common.UnsupportedCommOperationException;

public interface PortManager {
   boolean isOpen();

   boolean isClosed();

   void close();

   String[] getPortNames();

   boolean isInUse(String portName);

   /**
    * Each declared exception stands for a separate failure: an unknown name, a port already in
    * use, an unsupported setting, or stream setup.
    */
   StreamPair openPort(String portName, String owner) throws NoSuchPortException, PortInUseException, UnsupportedCommOperationException, StreamFailureException;

   void closePort(String portName);

   void flush();

   void setSerialParameters(String portName, int baudRate, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException, NoOpenPortException;

   void setFlowControlMode(String portName, int flowControlMode) throws UnsupportedCommOperationException, NoOpenPortException;

   void setLines(String portName, boolean dtr, boolean rts, boolean flowIn, boolean flowOut) throws UnsupportedCommOperationException, NoOpenPortException;
}

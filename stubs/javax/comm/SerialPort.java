/*
 * This stub is a concrete class that extends no CommPort, unlike javax.comm's abstract SerialPort.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for javax.comm's SerialPort (not served by any registry): only the members the
 * port plugin calls, each handed on to the jSerialComm port.
 */
public class SerialPort
{
    private final CommPortIdentifier id;
    private final com.fazecast.jSerialComm.SerialPort port;

    SerialPort(CommPortIdentifier id, com.fazecast.jSerialComm.SerialPort port)
    {
        this.id = id;
        this.port = port;
    }

    /**
     * Stop bits and parity take javax.comm's values (stop bits 1, 2, 3 = 1.5; parity none, odd,
     * even, mark, space = 0..4).
     */
    public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException
    {
        // Any stop-bit value other than 2 or 3 falls back to one stop bit here, whereas javax.comm
        // refuses an unsupported value with UnsupportedCommOperationException.
        int stop = (stopBits == 2) ? com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS :
                   (stopBits == 3) ? com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS :
                   com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
        if (!port.setComPortParameters(baudRate, dataBits, stop, parity))
            throw new UnsupportedCommOperationException("serial parameters refused");
    }

    /**
     * The mode takes javax.comm's bits: RTS/CTS in 1, out 2; XON/XOFF in 4, out 8.
     */
    public void setFlowControlMode(int mode) throws UnsupportedCommOperationException
    {
        int flow = 0;
        if ((mode & 1) != 0) flow |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_RTS_ENABLED;
        if ((mode & 2) != 0) flow |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_CTS_ENABLED;
        if ((mode & 4) != 0) flow |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED;
        if ((mode & 8) != 0) flow |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED;
        if (!port.setFlowControl(flow))
            throw new UnsupportedCommOperationException("flow control refused");
    }

    public void setDTR(boolean dtr)
    {
        if (dtr) port.setDTR(); else port.clearDTR();
    }

    public void setRTS(boolean rts)
    {
        if (rts) port.setRTS(); else port.clearRTS();
    }

    /**
     * jSerialComm has no receive threshold, so there is none to disable.
     */
    public void disableReceiveThreshold()
    {
    }

    /**
     * Reads block until data arrives.
     */
    public void disableReceiveTimeout()
    {
        port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_BLOCKING, 0, 0);
    }

    public InputStream getInputStream() throws IOException
    {
        if (!port.isOpen()) throw new IOException("port closed");
        return port.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException
    {
        if (!port.isOpen()) throw new IOException("port closed");
        return port.getOutputStream();
    }

    public void close()
    {
        port.closePort();
        id.release();
    }
}

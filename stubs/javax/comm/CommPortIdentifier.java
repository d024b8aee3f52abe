package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Stands in for javax.comm's CommPortIdentifier (not served by any registry): only the members
 * the port plugin calls, listing and opening the serial ports through jSerialComm.
 */
public class CommPortIdentifier
{
    public static final int PORT_SERIAL = 1;

    /** The known ports; null until they are first listed. */
    private static Vector masterIdList;

    private final com.fazecast.jSerialComm.SerialPort port;
    private String owner;

    private CommPortIdentifier(com.fazecast.jSerialComm.SerialPort port)
    {
        this.port = port;
    }

    public static synchronized Enumeration getPortIdentifiers()
    {
        if (masterIdList == null)
            loadDriver(null);
        return masterIdList.elements();
    }

    /**
     * Lists the ports again. jSerialComm needs no properties file, so the argument is not used.
     */
    private static synchronized void loadDriver(String propertiesFile)
    {
        masterIdList = new Vector();
        com.fazecast.jSerialComm.SerialPort[] ports = com.fazecast.jSerialComm.SerialPort.getCommPorts();
        for (int i = 0; i < ports.length; i++)
            masterIdList.add(new CommPortIdentifier(ports[i]));
    }

    public String getName()
    {
        return port.getSystemPortName();
    }

    public int getPortType()
    {
        return PORT_SERIAL;
    }

    public synchronized boolean isCurrentlyOwned()
    {
        return owner != null;
    }

    /**
     * Opens the port for appName. The timeout is not waited out: a port owned already is
     * refused at once.
     */
    public synchronized SerialPort open(String appName, int timeout) throws PortInUseException
    {
        if (owner != null || !port.openPort())
            throw new PortInUseException(owner);
        owner = appName;
        return new SerialPort(this, port);
    }

    synchronized void release()
    {
        owner = null;
    }
}

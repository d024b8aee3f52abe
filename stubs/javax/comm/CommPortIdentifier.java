package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Stands in for javax.comm's CommPortIdentifier (not served by any registry): only the members
 * the port plugin calls, listing and opening the serial ports through jSerialComm. As javax.comm
 * on Unix, a properties file may name further serial devices ("serpath0 = /dev/ttyS0"): each is
 * listed under the path given (a pseudo-terminal, say) and opened at that path.
 */
public class CommPortIdentifier
{
    public static final int PORT_SERIAL = 1;

    /** The known ports; null until they are first listed. */
    private static Vector masterIdList;

    private final com.fazecast.jSerialComm.SerialPort port;
    private final String name;
    private String owner;

    private CommPortIdentifier(com.fazecast.jSerialComm.SerialPort port, String name)
    {
        this.port = port;
        this.name = name;
    }

    public static synchronized Enumeration getPortIdentifiers()
    {
        if (masterIdList == null)
            loadDriver(null);
        return masterIdList.elements();
    }

    /**
     * Lists the ports again: those jSerialComm finds, then the "serpathN" entries of the properties
     * file (with none named, lib/javax.comm.properties in the working directory, if there is one)
     * whose device exists.
     */
    private static synchronized void loadDriver(String propertiesFile)
    {
        masterIdList = new Vector();
        com.fazecast.jSerialComm.SerialPort[] ports = com.fazecast.jSerialComm.SerialPort.getCommPorts();
        for (int i = 0; i < ports.length; i++)
            masterIdList.add(new CommPortIdentifier(ports[i], ports[i].getSystemPortName()));
        java.util.Properties properties = new java.util.Properties();
        try (java.io.FileInputStream in = new java.io.FileInputStream(propertiesFile != null ? propertiesFile : "lib/javax.comm.properties"))
        {
            properties.load(in);
        }
        catch (java.io.IOException e)
        {
            return;
        }
        for (int i = 0; properties.getProperty("serpath" + i) != null; i++)
        {
            String path = properties.getProperty("serpath" + i).trim();
            try
            {
                masterIdList.add(new CommPortIdentifier(com.fazecast.jSerialComm.SerialPort.getCommPort(path), path));
            }
            catch (com.fazecast.jSerialComm.SerialPortInvalidPortException noDevice)
            {
                // no such device now: not listed
            }
        }
    }

    public String getName()
    {
        return name;
    }

    public int getPortType()
    {
        // This stub always reports PORT_SERIAL, whereas javax.comm also reports PORT_PARALLEL for
        // parallel ports.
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
        // No ownership listener is told of the request here, unlike javax.comm, which notifies the
        // current owner that another application wants the port.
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

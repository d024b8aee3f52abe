package com.brinono.portpower.plugin.javaxcomm;

import com.brinono.portpower.common.NoOpenPortException;
import com.brinono.portpower.common.NoSuchPortException;
import com.brinono.portpower.common.PortInUseException;
import com.brinono.portpower.common.StreamFailureException;
import com.brinono.portpower.common.UnsupportedCommOperationException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.comm.CommDriver;
import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

import unnamed.PortManager;
import unnamed.StreamPair;

/**
 * 
 * Implementation of {@link PortManager} based on Sun's javax.comm drivers.
 * On Windows the com.sun.comm.Win32Driver is started when the class loads.
 * 
 * <p>Only serial ports are listed, and a port owned by another application
 * is reported as in use.
 * 
 */

public class PortSupporterJavaxComm implements PortManager {

    /**
     * path to the javax.comm properties file used when reloading the driver
     */
    public static String propertiesPath = "lib/javax.comm.properties";

    private Vector portIdentifiers = new Vector(); 
    /**
     *  key=name of port (eg COM1, USB1, etc).
     * value = CommPortIdentifier with that name
     */
    private HashMap identifiersByName = new HashMap();  
	
    /**
     * key = name of port (eg ACM4, COM1).
     * value = javax.comm.SerialPort currently in use for that port.
     */
    private HashMap openPorts = new HashMap();
	
    /**
     * On Windows, start sun's javax.comm.Win32Driver.
     */
	
    static {
        // Runs once, when the class loads, so the Windows driver is initialized before any
        // instance asks CommPortIdentifier for ports.
        loadWindowsDriver();
    }
	
    private static void loadWindowsDriver() {
        String s;
        // os.name is matched by prefix, so any value starting with "Windows" or "Microsoft" takes
        // this branch; other platforms start no driver here.
        if ( (s=System.getProperty("os.name")).startsWith("Windows") || s.startsWith( "Microsoft") ) 
        {
            try {
                // Loaded by name, so this class still loads where the Win32 driver is absent. Any
                // failure, including a missing class, is printed and never stops class
                // initialization.
                Class theClass = Class.forName("com.sun.comm.Win32Driver");
                CommDriver commDriver = (CommDriver) theClass.newInstance();
                commDriver.initialize();
            } catch (Throwable t) {
                t.printStackTrace();
            } 			
        }
    }   
 
    
    /**
     * @see PortManager#isOpen
     */
    public final boolean isOpen() { return true; }
    
    /**
     * @see PortManager#isClosed()
     */
    public final boolean isClosed() { return false; }

    /**
     * @see PortManager#close()
     */
    public final void close() {
        // Ports still held in openPorts are not closed here; only the driver's identifier list is
        // reloaded.
        resetDriver(propertiesPath);
    }
    
    /**
     * Clears the list of known port identifiers and reloads the javax.comm
     * driver from the given properties file, or from the JRE's lib
     * directory if that file doesn't exist.
     */
    private static void resetDriver(String propertiesFile) {
        try {
            Class commPortIdentifierClass = CommPortIdentifier.class;
            // Clearing the private masterIdList by reflection drops the identifiers
            // CommPortIdentifier has cached, so loadDriver can rebuild them. If the javax.comm
            // implementation has no such field or method, the exception lands in the outer catch
            // and is only printed.
            Field f = commPortIdentifierClass.getDeclaredField("masterIdList");
            f.setAccessible(true);
            // The field is static, so the target object is null.
            f.set(null, null);
            
            String propFile = propertiesFile;
            
            // fall back to the properties file in the JRE's lib directory
            if(!(new File(propFile)).exists()) {
                // Falls back to java.home + "/lib/javax.comm.properties", using the platform
                // separator.
                propFile = System.getProperty("java.home") + File.separator +
                           "lib"+File.separator+ "javax.comm.properties";
            }
            // Load the driver class 
            Class cls = CommPortIdentifier.class;
            Method m = cls.getDeclaredMethod("loadDriver",
                                             new Class[]{String.class});
            m.setAccessible(true);
            try {
                // Errors raised inside loadDriver arrive wrapped; only the cause's message is
                // printed, and nothing is thrown to the caller.
                m.invoke(null, new Object[]{propFile});
            } catch(InvocationTargetException e) {
                System.out.println(e.getCause().getMessage());
            }
        } catch(Exception e) {
            System.out.println(e.getMessage());
        }
    }
    
    
    /**
     * @see PortManager#getPortNames
     */
    public final String[] getPortNames() {
        refreshPortIdentifiers();
        // Natural string order, so "COM10" sorts before "COM2".
        TreeSet sortedNames = new TreeSet(identifiersByName.keySet());
        
        // Sized from the map, which holds exactly the keys in sortedNames.
        String[] names = new String[identifiersByName.size()];
        int i=0;
        for(Iterator it=sortedNames.iterator(); it.hasNext(); i++) 
            names[i] = (String)it.next();
        return names;
    }

    /**
     * @see PortManager#isInUse(String)
     */
    public final boolean isInUse(String portName) {
        refreshPortIdentifiers();
        CommPortIdentifier id = (CommPortIdentifier)identifiersByName.get(portName);
        // An unknown name counts as not in use. Ownership by any application, including this one,
        // counts as in use.
        if(id==null || !id.isCurrentlyOwned()) return false;
		return true; 
    }
    
    /**
     * @see PortManager#flush()
     */
    public final void flush() {
        // currently does nothing
    }

    /**
     * Updates the list of serial port identifiers and associated strings
     */
    private void refreshPortIdentifiers() {
        // Both collections are rebuilt from scratch on every call, so a port that has disappeared
        // since the last call can no longer be found by name.
        portIdentifiers.clear();
        identifiersByName.clear();
        
        Enumeration ids = CommPortIdentifier.getPortIdentifiers();
        
        // With no identifiers, both collections stay empty.
        if(ids==null || !ids.hasMoreElements()) return;

        while(ids.hasMoreElements()) {
            CommPortIdentifier id = (CommPortIdentifier)ids.nextElement();
            // Non-serial ports are skipped, so they can be neither listed nor opened.
            if(id.getPortType() != CommPortIdentifier.PORT_SERIAL) continue;
            portIdentifiers.add(id);
            // If two identifiers share a name, the later one replaces the earlier.
            identifiersByName.put(id.getName(), id);
        }
    }
    
    /**
     * @see PortManager#openPort
     */
    public final StreamPair openPort(
            String portName, 
            String appName)
        throws NoSuchPortException, PortInUseException, UnsupportedCommOperationException, StreamFailureException
    {
        refreshPortIdentifiers();
        CommPortIdentifier id = (CommPortIdentifier)identifiersByName.get(portName);
        if(id==null) throw new NoSuchPortException();
        
        SerialPort sp;
        try {
            // Waits up to 2000 ms for another owner to release the port and records appName as the
            // owner. The cast holds because refreshPortIdentifiers keeps only serial identifiers.
            sp = id.open(appName, 2000);
            // Registered before the streams are fetched so that closeSerialPort can unregister it
            // if fetching fails.
            openPorts.put(portName, sp);
        } catch (javax.comm.PortInUseException e) {
            throw new PortInUseException();
        }
        StreamPair s=null;
        try {
            s = new StreamPair(sp.getInputStream(), sp.getOutputStream());
        } catch (IOException e) {
            String error = e.getMessage();
            // Closes and unregisters the port so that a failed open leaves no port owned by this
            // application.
            closeSerialPort(sp);
            throw new StreamFailureException(error);
        }
        return s;
    }

    /**
     * See if there is a serial port open with the passed name, and close it
     * if so. Otherwise do nothing
     *
     * @param portName
     */
    public final void closePort(String portName)
    {
        SerialPort sp = (SerialPort)openPorts.get(portName);
        if(sp==null) return;
        // Exceptions from close are ignored, and the entry is removed either way.
        try {sp.close();} catch (Exception e) {}
        openPorts.remove(portName);
    }

    /**
     * Close the passed port, and remove it from the hash of open ports.
     * If the passed port doesn't exist, no action will be taken.
     *
     * @param serialPort the port to close
     */
    private void closeSerialPort(SerialPort serialPort)
    {
        if(serialPort==null) return;
        try {serialPort.close();} catch (Exception e) {}
        // Removes by value because the port's name isn't known here; only one matching mapping is
        // removed.
        openPorts.values().remove(serialPort);
    }

    /**
     * @see PortManager#setSerialParameters
     */
    public final void setSerialParameters(
            String portName, 
            int baudRate, 
            int dataBits, 
            int stopBits, 
            int parity)
        throws UnsupportedCommOperationException, NoOpenPortException
    {
        // Only ports opened through openPort are found here; any other name gets
        // NoOpenPortException.
        SerialPort port = (SerialPort)openPorts.get(portName);
        if(port==null) throw new NoOpenPortException();
        try {
            port.setSerialPortParams(baudRate, dataBits, stopBits, parity);
        } catch (javax.comm.UnsupportedCommOperationException e) {
            // The javax.comm exception is replaced by this package's own type, and its message is
            // dropped.
            throw new UnsupportedCommOperationException();
        }
    }

    /**
     * Sets the flow control mode of the open port with the passed name.
     *
     * @see PortManager#setFlowControlMode
     */
    public final void setFlowControlMode(
            String portName,
            int flowControlMode)
        throws UnsupportedCommOperationException, NoOpenPortException
    {
        SerialPort port = (SerialPort)openPorts.get(portName);
        if(port==null) throw new NoOpenPortException();
        try {
            port.setFlowControlMode(flowControlMode);
        } catch (javax.comm.UnsupportedCommOperationException e) {
            throw new UnsupportedCommOperationException();
        }
    }

    /**
     * Set the serial port controls line state
     * 
     * @see PortManager#setLines(String,boolean,boolean,boolean,boolean)
     */
    public final void setLines(
            String portName,
            boolean dtr, 
            boolean rts, 
            boolean rdThreshold,
            boolean timeout)
        throws UnsupportedCommOperationException, NoOpenPortException
    {
        SerialPort port = (SerialPort)openPorts.get(portName);
        if(port==null) throw new NoOpenPortException();
        // Only flags that are true cause an action; a false flag leaves that setting as it was.
        if(dtr)
            port.setDTR(true);
        if(rts)
            port.setRTS(true);
        if(rdThreshold)
            port.disableReceiveThreshold();
        if(timeout)
            port.disableReceiveTimeout();
    }
}

/*
 * Opens a CBus network's byte streams on one serial port of a networked serial device, addressed
 * as "host:port". openStream parses the address, then reuses or creates a device driver held in a
 * static map keyed by host, so every network on the same device shares one driver. It checks the
 * port index against the device's serial port count, configures that port with fixed line
 * settings, and stores the port's input and output streams in the inherited fields. closeStream
 * closes only this network's port handler; the shared driver stays in the map.
 */
package com.brinono.cgate.cbus.net;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusNetworkNoPortException;
import com.brinono.cgate.cbus.core.CBusNetworkPortFailureException;
import com.brinono.cgate.project.Project;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import portio.PortIOException;

import unnamed.PortDriverInfo;
import unnamed.PortHandler;
import unnamed.SerialPortParams;
import unnamed.SocketDeviceDriver;

/**
 * Class CBusEtherliteNetwork - CBus etherlite network.
 */
public class CBusEtherliteNetwork extends CBusNetwork {
    /** Endpoint. */
    public PortHandler etherlitePort;
    
    /** Connection cache by etherlite address. */
    private static Hashtable etherliteCache;
    
    /**
     * Constructor.
     *
     * @param   project                 associated project
     * @param   name                    definition name
     * @param   interfaceType           interface type
     * @param   interfaceAddress        serial port address
     * @param   optionString            option string
     */
    public CBusEtherliteNetwork(Project project, String name, String interfaceType, String interfaceAddress, String optionString) {
        super(project, name, interfaceType, interfaceAddress, optionString);
    } 
    
    /**
     * Grab pci socket/serial interface details.
     */
    @Override
    public final void loadConfig() {
        super.loadConfig();
    }
    
    /**
     * @throws  CBusNetworkException
     * @see     CBusNetwork
     */
    @Override
    public final void openStream() throws CBusNetworkException {
        // Starts at -1 so that a missing or non-numeric second token leaves it negative and the
        // check below reports "Port not found". For example, "host" gives -1 and is rejected,
        // while "host:2" gives 2.
        int portNumber = -1;
        StringTokenizer semantics = new StringTokenizer(interfaceAddress, ":");
        
        // An empty address makes nextToken throw NoSuchElementException here, outside the try
        // below, so it leaves as an unchecked exception rather than a CBusNetworkException.
        String etherliteAddress = semantics.nextToken();
        
        try {
            String serialPortNo = semantics.nextToken();
            portNumber = Integer.parseInt(serialPortNo);
        } catch (NumberFormatException e) {
        } catch (NoSuchElementException e) {
        }
        
        if ((etherliteAddress != null) && (portNumber >= 0)) {
            SocketDeviceDriver etherliteConnection = null;
            
            // The cache is static and keyed by etherlite address, so every network on the same
            // device shares one SocketDeviceDriver and takes its own serial port from it.
            if (etherliteCache == null) {
                etherliteCache = new Hashtable();
            }
            
            // A hit returns the driver already opened by another network on the same host, so no
            // second connection to the device is made.
            etherliteConnection = (SocketDeviceDriver)etherliteCache.get(etherliteAddress);
            
            if (etherliteConnection == null) {
                try {
                    // The driver is only put into the cache after it opens without error, so a
                    // failed open leaves nothing cached and the next openStream tries again.
                    etherliteConnection = new SocketDeviceDriver(etherliteAddress, 0);
                } catch (PortIOException pie) {
                    throw new CBusNetworkPortFailureException("Can't open etherlite: " + interfaceAddress);
                }
                
                etherliteCache.put(etherliteAddress, etherliteConnection);
            }
            
            PortDriverInfo deviceDetails = etherliteConnection.copyConfig();
            
            // Port numbers are zero-based. A device reporting two serial ports accepts 0 and 1 and
            // rejects 2 with CBusNetworkNoPortException.
            if (deviceDetails.serialCount > portNumber) {
                try {
                    etherlitePort = new PortHandler(etherliteConnection, portNumber);
                    
                    SerialPortParams portParams = new SerialPortParams();
                    
                    portParams.outputBaud = 9600;
                    portParams.inputBaud = 9600;
                    portParams.stopBits = 1.0;
                    // Output flow control follows the network's pciFlowControl flag, while input
                    // flow control is always off.
                    portParams.outputFlowControl = pciFlowControl ? 1 : 0;
                    portParams.inputFlowControl = 0;
                    portParams.dataBits = 8;
                    portParams.loopbackEnabled = false;
                    portParams.carrierSense = false;
                    portParams.catchParityErrors = false;
                    portParams.catchFramingErrors = false;
                    portParams.catchOverrunErrors = false;
                    portParams.catchBreaks = false;
                    portParams.receiverEnabled = true;
                    
                    // The parameters take effect only once the frame is added and configure is
                    // called, and this must happen before the streams are taken.
                    etherlitePort.addFrame(portParams);
                    
                    etherlitePort.configure(true, true);
                    
                    // The inherited network code reads and writes through these two fields, so
                    // both must be set before openStream returns normally.
                    outputStream = etherlitePort.getOutputStream();
                    inputStream = etherlitePort.getInputStream();
                    
                } catch (Exception e) {
                    // Any failure after the handler is built still leaves etherlitePort assigned,
                    // so a later closeStream will close it.
                    throw new CBusNetworkPortFailureException("Failure opening etherlite port");
                }
                
            } else {
                throw new CBusNetworkNoPortException("Port not found: " + interfaceAddress);
            }
        } else {
            throw new CBusNetworkNoPortException("Port not found: " + interfaceAddress);
        }
    }
    
    
    /**
     * @throws  CBusNetworkException
     * @see     CBusNetwork
     */
    @Override
    public final void closeStream() throws CBusNetworkException {
        // If close throws, the field is not cleared, because the exception skips the assignment
        // below.
        try {
            if (etherlitePort != null) {
                etherlitePort.close();
            }
        } catch (PortIOException e) {
            throw new CBusNetworkPortFailureException("Failure closing etherlite port");
        }
        etherlitePort = null;
    }
}

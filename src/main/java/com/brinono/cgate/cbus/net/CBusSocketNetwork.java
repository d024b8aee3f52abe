/*
 * Opens a CBus network over a TCP connection. openStream splits interfaceAddress into host and
 * port, closes and discards any previous socket, connects a new one with a 20 s timeout, and
 * stores the socket's streams in the inherited fields. Every connect failure is reported as a port
 * failure carrying the underlying message. closeStream closes both streams and the socket,
 * ignoring errors, then clears all three fields, so openStream can be called again for a fresh
 * connection.
 */
package com.brinono.cgate.cbus.net;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusNetworkNoPortException;
import com.brinono.cgate.cbus.core.CBusNetworkPortFailureException;
import com.brinono.cgate.cbus.core.CBusNetworkStreamFailureException;
import com.brinono.cgate.project.Project;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.StringTokenizer;

/**
 * Class CBusSocketNetwork - CBus socket network.
 */
public class CBusSocketNetwork extends CBusNetwork {
    /** Host */
    public Socket socket;
    
    /** Time to wait connecting in millis. */
    private int connectTimeout = 20000;
    
    /**
     * Constructor.
     *
     * @param   project                 associated project
     * @param   name                    definition name
     * @param   interfaceType           interface type
     * @param   interfaceAddress        multiplexed serial port address
     * @param   optionString            option string
     */
    public CBusSocketNetwork(Project project, String name, String interfaceType, String interfaceAddress, String optionString) {
        super(project, name, interfaceType, interfaceAddress, optionString);
    } 
    
    
    /**
     * Grab pci socket/serial interface details.
     */
    @Override
    public void loadConfig() {
        super.loadConfig();
    }
    
    /**
     * Reentrant openStream operation.
     *
     * @throws  CBusNetworkException    throws exception on failure
     */
    @Override
    public void openStream() throws CBusNetworkException  {
        
        // The port defaults to 0. "host:10001" gives 10001, while "host" or "host:abc" throws
        // inside the try and falls back to 0.
        int portNumber = 0;
        StringTokenizer semantics = new StringTokenizer(interfaceAddress, ":");
        
        // An empty address throws NoSuchElementException here, before the guarded section.
        String ipAddress = semantics.nextToken();
        
        try {
            String serialPortNo = semantics.nextToken();
            portNumber = Integer.parseInt(serialPortNo);
        } catch (Exception e) {
            portNumber = 0;
        }
        
        InetSocketAddress target = null;
        
        try {
            // A port outside 0 to 65535, such as "host:70000", makes the constructor throw
            // IllegalArgumentException, which is reported as a bad host or port.
            target = new InetSocketAddress(ipAddress, portNumber);
        } catch (IllegalArgumentException e) {
            // bad port
            throw new CBusNetworkNoPortException("Bad host or port number");
        }
        
        // Any earlier socket is closed and dropped first, so repeated opens do not keep old
        // connections alive.
        if (socket != null) {
            
            if (socket.isClosed() == false) {
                try {
                    socket.close();
                } catch (Exception e) {
                    
                }
            }
            
            socket = null;
        }
        
        // A new unconnected socket is used so that connect can apply connectTimeout, 20000 ms,
        // instead of blocking without a limit.
        socket = new Socket();
        
        try {
            socket.connect(target, connectTimeout);
        } catch (IllegalArgumentException e) {
            throw new CBusNetworkPortFailureException(e.getMessage());
        } catch (SocketTimeoutException e) {
            throw new CBusNetworkPortFailureException(e.getMessage());
        } catch (SocketException e) {
            throw new CBusNetworkPortFailureException(e.getMessage());
        } catch (IOException io) {
            throw new CBusNetworkPortFailureException(io.getMessage());
        } catch (Exception e) {
            throw new CBusNetworkPortFailureException(e.getMessage());
        }
        
        try {
            // The streams come from the connected socket. Failing to get them is reported as a
            // stream failure rather than a port failure.
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
        } catch (Exception e) {
            // socket IO exception
            throw new CBusNetworkStreamFailureException(e.getMessage());
        }
    }
    
    /**
     * Reentrant closeStream operation.
     *
     * @throws  CBusNetworkException    throws exception on failure
     */
    @Override
    public void closeStream() throws CBusNetworkException {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException io) {
            }
        }
        
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException io) {
            }
        }
        
        
        // Only a socket that is still open is closed, and close errors are ignored so the fields
        // below are always cleared.
        if (socket != null) {
            if (socket.isClosed() == false) {
                try {
                    socket.close();
                } catch (Exception e) {
                    
                }
            }
        }
        // Cleared fields let the null checks here and in openStream treat the network as closed.
        inputStream = null;
        outputStream = null;
        socket = null;
    }    
}

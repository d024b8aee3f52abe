/*
 * Connects a CBus network through a dial-up modem on a local serial port. openStream opens the
 * port, applies fixed line settings, takes the streams and then runs dial. dial drives an AT
 * command script through sendAndWait: an attention check, an optional init string, dialling the
 * configured number, waiting for the remote prompt, then sending "CG" with the username and
 * password and waiting for the connected banner. closeStream hangs up with an escape sequence and
 * ATH0, retrying once on I/O error, before the serial superclass closes the streams and port.
 * loadConfig reads the modem options from the interface options before the base configuration.
 */
package com.brinono.cgate.cbus.net;

import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusNetworkNoPortException;
import com.brinono.cgate.cbus.core.CBusNetworkPortFailureException;
import com.brinono.cgate.cbus.core.CBusNetworkPortInUseException;
import com.brinono.cgate.cbus.core.CBusNetworkStreamFailureException;
import com.brinono.cgate.project.Project;
import com.brinono.portpower.common.NoOpenPortException;
import com.brinono.portpower.common.NoSuchPortException;
import com.brinono.portpower.common.PortInUseException;
import com.brinono.portpower.common.StreamFailureException;
import com.brinono.portpower.common.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.PortPowerSupport;
import unnamed.StreamPair;

/**
 * Class CBusModemNetwork - send commands down the wire.
 */
public class CBusModemNetwork extends CBusSerialNetwork {
    /** Service username. */
    public String username;
    /** Service password. */
    public String password;
    /** Unused. */
    public String modemSetting;
    /** Modem init string. */
    public String initCommand;
    /** Service number. */
    public String phoneNumber;
    /** Dial timeout in seconds. */
    public int dialTimeoutSeconds = 60;
    
    /**
     * Constructor.
     *
     * @param   project                 associated project
     * @param   name                    definition name
     * @param   interfaceType           interface type
     * @param   interfaceAddress        serial port address
     * @param   optionString            option string
     */
    public CBusModemNetwork(Project project, String name, String interfaceType, String interfaceAddress, String optionString) {
        super(project, name, interfaceType, interfaceAddress, optionString);
    }
    
    /**
     * Hangs up the modem, retrying once, then closes the port.
     *
     * @throws  CBusNetworkException
     */
    @Override
    public final void closeStream() throws CBusNetworkException {
        // The first hang-up attempt. An IOException triggers exactly one more attempt, and the
        // second attempt's failure is ignored, so super.closeStream is still reached either way.
        try {
            runStateMachine();
        } catch (IOException ioe) {
            try {
                runStateMachine();
            } catch (IOException e) {
            }
        }
        
        super.closeStream();
    }
    
    
    /**
     * Grab serial interface base details.
     */
    @Override
    public final void loadConfig() {
        // A missing option yields whatever getInterfaceOption returns. A null or empty init
        // command skips the init step in dial, while the number, username and password are
        // concatenated into the commands as they stand.
        initCommand = getInterfaceOption("init");
        username = getInterfaceOption("username");
        password = getInterfaceOption("password");
        phoneNumber = getInterfaceOption("number");
        super.loadConfig();
    }
    
    
    /**
     * Opens the port and dials the service.
     *
     * @throws  CBusNetworkException
     */
    @Override
    public final void openStream() throws CBusNetworkException {
        
        StreamPair openedPort = null;
        
        try {
            openedPort = PortPowerSupport.getInstance().supporter.openPort(interfaceAddress, "CGate" + interfaceAddress);
        } catch (NoSuchPortException e) {
            throw new CBusNetworkNoPortException("Port not found: " + interfaceAddress);
        } catch (PortInUseException e) {
            throw new CBusNetworkPortInUseException("Port in use: " + interfaceAddress);
        } catch (UnsupportedCommOperationException e) {
            throw new CBusNetworkPortFailureException("Serial parameter setting failed");
        } catch (StreamFailureException e) {
            throw new CBusNetworkStreamFailureException("Connect failed: " + e.getMessage());
        }
        
        try {
            // The port settings are applied before the streams are used, so that dialling runs on
            // a configured line.
            PortPowerSupport.getInstance().supporter.setSerialParameters(interfaceAddress, 9600, 8, 1, 0);
            PortPowerSupport.getInstance().supporter.setFlowControlMode(interfaceAddress, 2);
            PortPowerSupport.getInstance().supporter.setLines(interfaceAddress, true, false, true, true);
        } catch (NoOpenPortException e) {
            throw new CBusNetworkNoPortException("Port not open: " + interfaceAddress);
        } catch (UnsupportedCommOperationException e) {
            // On a parameter failure, the port is closed before throwing, so it is not left held
            // open.
            PortPowerSupport.getInstance().supporter.closePort(interfaceAddress);
            throw new CBusNetworkPortFailureException("Serial parameter setting failed");
        }
        
        // The streams must be set before dial, because sendAndWait reads these fields and throws
        // IOException if either is null.
        outputStream = openedPort.output;
        inputStream = openedPort.input;
        
        try {
            dial();
        } catch (IOException io) {
            // On a dialling failure, the port is closed, but the stream fields keep the references
            // set above.
            PortPowerSupport.getInstance().supporter.closePort(interfaceAddress);
            throw new CBusNetworkStreamFailureException("Connect failed: " + io.getMessage());
        }
    }
    
    
    /**
     * Dial the network.
     */
    private void dial() throws IOException {
        
        // send the ATCommand
        sendAndWait("AT\r", "OK", null, 5000);
        
        // An init string is sent only when one is configured and non-empty. Each AT step waits up
        // to 5000 ms for "OK".
        if (initCommand != null && initCommand.length() > 0) {
            sendAndWait(initCommand+"\r", "OK", null, 5000);
        }
        
        // The dial wait is dialTimeoutSeconds times 1000. With the default of 60 this is 60000 ms.
        // Any of the listed responses ends the wait early with an IOException.
        sendAndWait("ATDT" + phoneNumber+"\r", "CONNECT", new String[] {
            "ERROR", "BUSY", "NO ANSWER", "RING", "NO CARRIER"}, dialTimeoutSeconds*1000);
        
        // A null command sends nothing and only waits up to 4000 ms for the remote service's
        // prompt text.
        sendAndWait(null, "followed by the hash key", null, 4000);
        
        // The credentials are sent as "CG" + username + "," + password. The wait fails on
        // "REJECTED" or "NO CARRIER".
        sendAndWait("CG" + username + "," + password + "\r", "CONNECTED TO C-Bus",
            new String[] {"REJECTED", "NO CARRIER"}, 4000);
    }
    
    
    /**
     * Hangs up the modem.
     * @throws  IOException
     */
    private void runStateMachine() throws IOException {
        
        String dialEscape = "+++";
        String modemDrop = "ATH0\r";
        
        // If the port was never opened, nothing is sent and no exception is raised, so closeStream
        // can still proceed.
        if (outputStream != null) {
            outputStream.flush();
            
            // wait 3 seconds and send +++
            // wait for "OK"
            // send ATH
            // wait for "OK"
            
            
            for (;;) {
                
                // necessary to be silent
                try {
                    // The modem escape sequence needs a quiet line first. An interrupt restarts
                    // the 3 s wait through continue, so the loop leaves only after an
                    // uninterrupted sleep and both sends. IOExceptions from sendAndWait propagate
                    // to closeStream.
                    Thread.sleep(3000);
                } catch (InterruptedException ex) {
                    continue;
                }
                
                
                // The escape waits up to 5000 ms for "OK", then ATH0 waits up to 2000 ms.
                sendAndWait(dialEscape, "OK", null, 5000);
                sendAndWait(modemDrop, "OK", null, 2000);
                break;
            }
            
        }
    }
    
    
    
    /**
     * Send an AT command and check for a response.
     *
     * @param   atCommand               command to send, or null to only wait
     * @param   match                   string to wait for
     * @param   abort                   responses that abort the wait
     * @param   timeoutMillis           time to wait in millis
     *
     * @throws  IOException
     */
    private void sendAndWait(String atCommand, String match, String[] abort, int timeoutMillis) throws IOException {
        
        // The fields are read once per call, so the whole exchange uses the streams that were
        // current at entry.
        InputStream ins = inputStream;
        OutputStream outs = outputStream;
        
        if ((ins == null) || (outs == null)) {
            throw new IOException("streams not available");
        } else {
            
            // pump the reader
            
            if (atCommand != null) {
                // Stale input is discarded before a new command, so an earlier reply cannot
                // satisfy this match. It is not discarded in the wait-only case (null command), so
                // text that has already arrived still counts.
                while (ins.available() > 0) {
                    int digit = ins.read();
                }
            }
            
            // now wait for the match
            
            long startTime = System.currentTimeMillis();
            
            // send a command if there is one
            if (atCommand != null) {
                outs.write(atCommand.getBytes());
                outs.flush();
            }
            
            // With no match string, the method returns as soon as the command is written.
            if (match == null) {
                return;
            }
            
            // The buffer keeps every character since the send, so a match split across several
            // reads is still found.
            StringBuffer buff = new StringBuffer("");
            
            int avail = 0;
            for (;;) {
                // When nothing is available, the loop polls every 100 ms. An interrupt just ends
                // that sleep early.
                if ((avail = ins.available()) == 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    
                } else {
                    for (int i = 0; i < avail; i++) {
                        buff.append((char)ins.read());
                    }
                    
                    // The match is tested before the abort list. During dialling, a buffer holding
                    // both "CONNECT" and "NO CARRIER" therefore succeeds.
                    if (buff.indexOf(match) >= 0) {
                        break;
                    }
                    
                    if (abort != null && abort.length > 0) {
                        for (int a = 0; a < abort.length; a++) {
                            if (buff.indexOf(abort[a]) >= 0) {
                                throw new IOException("Aborting, received bad response: " + abort[a]);
                            }
                        }
                    }
                }
                
                // The timeout is checked after every poll or read. With a 5000 ms limit and
                // nothing received, that is about 50 sleeps of 100 ms before the IOException.
                if (System.currentTimeMillis()-startTime >= timeoutMillis) {
                    throw new IOException("No match found for: " + match);
                }
                
            }
        }
    }
}

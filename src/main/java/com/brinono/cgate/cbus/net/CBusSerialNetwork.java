/*
 * Opens a CBus network on a local serial port. openStream opens the port, applies fixed settings
 * and a flow control mode chosen from the network's flow control flags, and stores the streams.
 * Unless the project setting "serial.fixbaud" is something other than "yes", it then runs
 * autoDetectBaud, which calls tryBaud for each rate in a fixed list until one gets an answer.
 * tryBaud probes with lines of tildes and stars, and if the PCI answers at a rate other than 9600
 * it sends a configuration string, switches the local port to 9600 and checks again. closeStream
 * closes both streams, ignoring errors, then the port.
 */
package com.brinono.cgate.cbus.net;

import com.brinono.cgate.cbus.core.CBusNetwork;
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

import javax.comm.SerialPort;

import unnamed.Log;
import unnamed.PortPowerSupport;
import unnamed.StreamPair;

/**
 * Class CBusSerialNetwork - CBus serial network.
 */
public class CBusSerialNetwork extends CBusNetwork {
    
    /** Unused. */
    public SerialPort serialPort;
    
    /** Sends a reset probe before the baud test. */
    private boolean probeFirst = false;
    
    /** Init flag. */
    public static boolean initialised = false;
    
    /**
     * Marks the serial support as initialised.
     */
    public static void tryBeginOperation() {
        
        // The static flag is shared by all serial networks and, once set, stays true, so repeat
        // calls change nothing.
        if (initialised == false) {
            initialised = true;
        }
    }
    
    
    /**
     * Constructor.
     *
     * @param   project                 associated project
     * @param   name                    definition name
     * @param   interfaceType           interface type
     * @param   interfaceAddress        serial port address
     * @param   optionString            option string
     */
    public CBusSerialNetwork(Project project, String name, String interfaceType, String interfaceAddress, String optionString) {
        super(project, name, interfaceType, interfaceAddress, optionString);
    } 
    
    
    /**
     * Grab serial interface base details.
     */
    @Override
    public void loadConfig() {
        super.loadConfig();
    }
    
    
    /**
     * Opens and configures the serial port.
     *
     * @throws  CBusNetworkException
     */
    @Override
    public void openStream() throws CBusNetworkException {
        
        StreamPair openedPort = null;
        
        try {
            // The port is opened under an owner name built from the interface address, and each
            // library failure maps to its own CBusNetwork exception type.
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
            PortPowerSupport.getInstance().supporter.setSerialParameters(interfaceAddress, 9600, 8, 1, 0);
            
            // The mode is 8 only when pciFlowControl is true and localFlowControl is false, and 0
            // otherwise. For example, both flags true gives 0.
            int flowCtrl = pciFlowControl & (!localFlowControl)
            ? 8
            : 0;
            
            PortPowerSupport.getInstance().supporter.setFlowControlMode(interfaceAddress, flowCtrl);
            PortPowerSupport.getInstance().supporter.setLines(interfaceAddress, true, true, true, true);
        } catch (NoOpenPortException e) {
            throw new CBusNetworkNoPortException("Port not open: " + interfaceAddress);
        } catch (UnsupportedCommOperationException e) {
            // The port is closed before throwing, so a failed configuration does not leave it held
            // open.
            PortPowerSupport.getInstance().supporter.closePort(interfaceAddress);
            throw new CBusNetworkPortFailureException("Serial parameter setting failed");
        }
        
        try {
            outputStream = openedPort.output;
            inputStream = openedPort.input;
            
            // The default "yes" means detection runs when the setting is absent. Any exception
            // during detection closes the port and is reported as a stream failure.
            if (getProjectSetting("serial.fixbaud", "yes").equalsIgnoreCase("yes")) {
                autoDetectBaud(inputStream, outputStream, true);
            }
        } catch (Exception e) {
            PortPowerSupport.getInstance().supporter.closePort(interfaceAddress);
            throw new CBusNetworkStreamFailureException("Stream creation failed");
        }
    }
    
    
    /**
     * Closes the streams and the serial port.
     *
     * @throws  CBusNetworkException
     */
    @Override
    public void closeStream() throws CBusNetworkException  {
        
        // Close errors are ignored so that the port close below is always reached. The stream
        // fields keep their references afterwards.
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
        
        PortPowerSupport.getInstance().supporter.closePort(interfaceAddress);
    }
    
    
    /**
     * Tries each baud rate in turn until the PCI answers.
     */
    private boolean autoDetectBaud(InputStream input, OutputStream output, boolean floodProbe) {
        // 9600 is tried first and the loop stops at the first confirmed rate. A PCI set to 4800
        // fails at 9600 and 2400, then answers on the third attempt.
        int baudRates[] = new int[] {
            9600, 2400, 4800, 1200, 600, 300};
            boolean confirmed = false;
            int n = 0;
            
            while (!confirmed && (n < baudRates.length)) {
                
                Log.logEvent( 9,
                    799,
                    settings,
                    "Serial" + " attempt at baud " + baudRates[n]);
                confirmed = tryBaud(baudRates[n], input, output);
                
                n++;
            }
            return confirmed;
    }
    
    
    /**
     * Tests a single baud rate, reconfiguring the PCI to 9600 if it answers at another rate.
     *
     * @param baud      baud rate to try
     * @param input     port input
     * @param output    port output
     * @return          true if the PCI answers
     */
    private synchronized boolean tryBaud(int baud, InputStream input, OutputStream output) {
        
        // If the port rejects a rate, the method reports failure and the caller moves on to the
        // next rate.
        try {
            PortPowerSupport.getInstance().supporter.setSerialParameters(interfaceAddress, baud, 8, 1, 0);
        } catch (Exception e) {
            return false;
        }
        
        InputStream ins = input;
        OutputStream outs = output;
        
        
        try {
            // drain anything pending
            
            Thread.sleep(500);
            // After a 500 ms pause, pending input is discarded so that only replies to this probe
            // are read.
            while (ins.available() > 0) {
                ins.read();
            }
            
            // With probeFirst set, any reply longer than one character to the reset bytes counts
            // as success and skips every later step.
            if (probeFirst == true) {
                
                // send reset
                String resetCmd = String.valueOf((char)0xBA)
                + String.valueOf((char)0x03)
                + String.valueOf((char)0xfc);
                
                outs.write(resetCmd.getBytes());
                outs.flush();
                
                Log.logEvent( 9,
                    799,
                    settings,
                    "Serial" + " Tx: " + resetCmd);
                
                
                // wait to see if anything comes back
                
                Thread.sleep(500);
                String test = "";
                
                while (ins.available() > 0) {
                    int read = ins.read();
                    Log.logEvent( 9,
                        799,
                        settings,
                        "Serial" + " Rx: " + String.valueOf((char)read));
                    test = test + String.valueOf((char)read);                    
                }
                
                if (test.length() > 1) {
                    return true;
                }
            }
            
            // send a test packet
            boolean baudOK = (baud == 9600);
            
            // Replies to the tilde line are drained and logged but not checked, which leaves the
            // line quiet for the star test.
            String test = "\r~~~~~~~~~\r";
            outs.write(test.getBytes());
            outs.flush();
            
            Log.logEvent( 9,
                799,
                settings,
                "Serial" + " Tx: " + test);
            
            
            Thread.sleep(500);
            while (ins.available() > 0) {
                int read = ins.read();
                Log.logEvent( 9,
                    799,
                    settings,
                    "Serial" + " Rx: " + String.valueOf((char)read));
            }
            
            // expect '*' characters back
            
            test = "******\r";
            
            // Every character received is read and logged. A single '*' anywhere marks the rate as
            // answering.
            outs.write(test.getBytes());
            outs.flush();
            
            Log.logEvent( 9,
                799,
                settings,
                "Serial" + " Tx: " + test);
            
            Thread.sleep(500);
            boolean isched = false;
            
            while (ins.available() > 0) {
                int read = ins.read();
                Log.logEvent( 9,
                    799,
                    settings,
                    "Serial" + " Rx: " + String.valueOf((char)read));
                // grab all for now, ie don't break
                isched = isched | (((char)read == '*') == true);
            }
            
            // No '*' reply means the PCI does not talk at this rate.
            if (isched == false) {
                return false;
            }
            
            // An answer at 9600 needs no reconfiguration.
            if ((isched == true) && (baudOK)) {
                // ok, found 9600
                return true;
            }
            
            // send serial-conf
            
            test = "A33DBDFF\r";
            // The configuration string is sent at the current, non-9600 rate. The 2500 ms pause
            // that follows gives the PCI time to switch before the local side changes.
            outs.write(test.getBytes());
            outs.flush();
            
            Log.logEvent( 9,
                799,
                settings,
                "Serial" + " Tx: " + test);
            
            Thread.sleep(2500);
            
            // change it locally
            
            try {
                // The local port now moves to 9600 to meet the PCI. If that fails, this rate is
                // reported as failed.
                PortPowerSupport.getInstance().supporter.setSerialParameters(interfaceAddress, 9600, 8, 1, 0);
            } catch (Exception e) {
                return false;
            }
            
            // now test for a 9600 response
            
            while (ins.available() > 0) {
                int read = ins.read();
            }
            
            // After the leftover input is discarded, a tilde line is sent at 9600. Success needs
            // at least one '~' back within 500 ms.
            test = "\r~~~~~~~~~\r";
            outs.write(test.getBytes());
            outs.flush();
            
            Log.logEvent( 9,
                799,
                settings,
                "Serial" + " Tx: " + test);
            
            Thread.sleep(500);
            boolean grr = false;
            while (ins.available() > 0) {
                int read = ins.read();
                Log.logEvent( 9,
                    799,
                    settings,
                    "Serial" + " Rx: " + String.valueOf((char)read));
                grr = grr | ((char)read == '~');
            }
            
            return grr;
        } catch (Exception e) {
            
        }
        
        // Any exception, including an interrupted sleep or a stream error, lands here, and the
        // rate counts as failed so detection moves on.
        return false;
    }    
}

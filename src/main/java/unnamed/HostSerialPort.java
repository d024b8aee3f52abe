/*
 * Drives one serial or parallel port reached through a shared SocketDeviceDriver by writing 8-byte
 * command packets that carry a command number in byte 0 and the port id in byte 1. Each
 * synchronized request writes its packet between host.acquire and host.release, raises an awaiting
 * flag and waits on this object's monitor. The matching callback stores the reply status, clears
 * the flag and calls notifyAll. Output is batched in sendBuffer and sent one block at a time,
 * input arrives in a 2048-byte ring buffer, and the closing flag makes blocked callers give up.
 */
package unnamed;

import portio.PortIOException;

/**
 *  This class implements the generic Port methods and delegates calls
 *  to the specific handler for the particular serial communication port
 *  concerned.
 *
 */
public final class HostSerialPort
    extends Port
{
    /**
     * Every write to it is bracketed by acquire and release, and its portStates entry for portId
     * is the open check used throughout: state 2 is treated as open.
     */
    private SocketDeviceDriver host;
    /**
     * True when the channel is a PortHandler; otherwise the port is handled as a parallel port,
     * which changes the status request code, the status classes and the open sequence.
     */
    private boolean isSerialPort;
    /**
     * Set by close2, or by a carrier drop when carrierSense is on; once set, write2 and read
     * return -1, getFrame stops waiting and flush returns at once.
     */
    private boolean closing;
    /**
     * Each awaiting flag is raised before its packet is written and cleared by its callback, which
     * also stores the reply in the status byte beside it; the waiting method turns a nonzero
     * status into a PortIOException. awaitingReset serves the reset, enable and disable packets
     * alike.
     */
    private boolean awaitingReset;
    private byte resetStatus;
    private boolean awaitingExtParams;
    private byte extParamsStatus;
    private boolean awaitingFlowCtrl;
    private byte flowCtrlStatus;
    private boolean awaitingModem;
    private byte modemStatus;
    /**
     * Last serial settings accepted by setParameters, compared field by field with new settings so
     * that only the changed packet groups are sent.
     */
    private SerialPortParams params;
    private boolean awaitingStatus;
    private byte[] statusRequest;
    /**
     * currentStatus holds the latest input lines from fasStatusChangeCallback, while lastStatus is
     * the snapshot getFrame last returned; getFrame waits for the two to differ.
     */
    private BaseSerialStatus currentStatus;
    private BaseSerialStatus lastStatus;

    // Data sending
    private boolean sending;
    /**
     * Cleared by sendCompleteCallback; flush writes at most one drain request while this is set.
     */
    private boolean flushPending;
    /**
     * Reused header for each data block: byte 0 is 3, byte 1 the port id, and bytes 2 and 3 the
     * block length low byte first; the block itself follows it on the wire.
     */
    private byte[] sendHeader;
    private byte[] sendBuffer;
    /**
     * Capacity of sendBuffer, 0 until open2 or setParameters sizes it.
     */
    private int sendBufferSize;
    /**
     * Bytes queued in sendBuffer but not yet written to the host.
     */
    private int sendCount;
    /**
     * Set by sendCompleteCallback only when nothing is queued or in flight, and cleared whenever
     * startSend2 writes a block; flush loops until it is true.
     */
    private boolean sendDrained;
    private boolean writerWaiting;
    private static final byte RESET_FLAG = 0x20;

    // Data receiving
    private boolean receiving;
    private byte[] ackRequest;
    /**
     * Pending receive error code kept by receiveCallback; read throws it once and then clears it.
     */
    private byte receiveError;
    /**
     * Ring buffer: receiveWriteIndex advances as receiveCallback stores bytes and receiveReadIndex
     * as read consumes them, both wrapping at 2048. receiveAvailable counts the bytes between
     * them, because equal indices alone cannot tell empty from full.
     */
    private byte[] receiveBuffer;
    private static final int RECEIVE_BUFFER_SIZE = 2048;
    private int receiveAvailable;
    private int receiveWriteIndex;
    private int receiveReadIndex;
    private boolean readerWaiting;

    //-----------------------------------------------------------------------
    // Constructor
    //-----------------------------------------------------------------------
    public HostSerialPort(int id, PortChannel channel)
    {
        // The packet templates below embed portId, so it is set first.
        portId = (byte)id;
        host = (SocketDeviceDriver)channel.port;
        isSerialPort = ((channel instanceof PortHandler) ? true : false);
        
        // Initialize receiving data buffer
        receiveBuffer = new byte[RECEIVE_BUFFER_SIZE];

        // Initialize sending data packet
        sendBufferSize = 0;
        sendHeader = new byte[8];
        sendHeader[0] = 3;
        sendHeader[1] = portId;
        
        // Initialize receive control packet
        ackRequest = new byte[8];
        // Template that asks the host for more receive data; requestAck writes it unchanged.
        ackRequest[0] = 4;
        ackRequest[1] = portId;
        ackRequest[2] = 0;
        ackRequest[3] = 0x04;

        // Initialize status request packet
        statusRequest = new byte[8];
        // Template for the status request; byte 2 differs between serial and parallel ports, and
        // fasStatusChangeCallback re-sends it after every report while the port is open.
        statusRequest[0] = 9;
        statusRequest[1] = portId;
        statusRequest[2] = (byte)(isSerialPort ? 0x07 : 0x0B);
    }
    
    //-----------------------------------------------------------------------
    // Open the port
    //-----------------------------------------------------------------------
    public final synchronized void open2()
        throws PortIOException
    {
        // Opens the port in a fixed order, each step blocking until its reply: reset, enable, then
        // either the parallel flow-control setup or the serial parameters, control lines and first
        // receive request, and finally a status request whose reply fills currentStatus. A failing
        // step throws and leaves the later steps undone.
        byte[] buf;
        SerialPortParams init;

        buf = new byte[8];
        init = new SerialPortParams();
        
        if (host.debugLevel >= 5)
        {
            System.out.println("open()");
        }

        // Send reset command
        buf[0] = 15;
        buf[1] = portId;

        // The loop below waits until fasCallback clears this flag; the callback is synchronized on
        // this object, so it can only run once wait releases the monitor.
        awaitingReset = true;
        host.acquire();
        host.write(buf);
        host.release();

        if (host.debugLevel >= 5)
        {
            System.out.println(("Waiting for Reset response on " + this));
        }

        // Interrupts are swallowed and closing is not checked, so this loop ends only when the
        // reply arrives.
        while (awaitingReset)
        {
            try
            {
                wait();
            }
            catch (InterruptedException ie)
            {
            }

            if (host.debugLevel >= 5)
            {
                System.out.println("Woke");
            }
        }

        if (resetStatus != 0)
        {
            throw new PortIOException("Port reset error, status = "
                                      + resetStatus);
        }
        else
        {
            if (host.debugLevel >= 5)
            {
                System.out.println("Got response");
            }
        }

        // Send enable ports command
        SocketDeviceDriver.clearBytes(buf);
        buf[0] = 1;
        buf[1] = portId;

        // The enable reply also comes back through fasCallback, so the same flag and status byte
        // are reused.
        awaitingReset = true;
        host.acquire();
        host.write(buf);
        host.release();

        while (awaitingReset)
        {
            try
            {
                wait();
            }
            catch (InterruptedException ie)
            {
            }
        }

        if (resetStatus != 0)
        {
            throw new PortIOException("Port enable error, status = "
                                      + resetStatus);
        }
        else
        {
            if (host.debugLevel >= 5)
            {
                System.out.println("Port enabled");
            }
        }

        // Set up default parameters
        if (!isSerialPort) // Parallel port
        {
            // A parallel port gets a fixed 2046-byte send buffer and only a flow-control packet
            // carrying that size.
            currentStatus = new ParallelPortStatus();
            lastStatus = new ParallelPortStatus();
            
            // Set up data buffer size
            sendBufferSize = 2046;
            sendBuffer = new byte[sendBufferSize];

            // Send Set Flow Control command
            SocketDeviceDriver.clearBytes(buf);
            buf[0] = 12;
            buf[1] = portId;
            // Size goes low byte first: 2046 is 0x07FE, so byte 6 is 0xFE and byte 7 is 0x07.
            buf[6] = (byte)sendBufferSize;
            buf[7] = (byte)(sendBufferSize >> 8);

            awaitingFlowCtrl = true;
            host.acquire();
            host.write(buf);
            host.release();

            while (awaitingFlowCtrl)
            {
                try
                {
                    wait();
                }
                catch (InterruptedException ie)
                {
                }

            }

            if (flowCtrlStatus != 0)
            {
                throw new PortIOException("Set Flow Control error, status="
                                      + flowCtrlStatus);
            }
        }
        else // Serial port
        {
            // baudRateCode rejects 0, so any init that passes has a different outputBaud;
            // setParameters therefore treats the baud as changed, sizes the send buffer and sends
            // both the parameter and flow-control packets. It throws unless the host already
            // reports this port in state 2.
            params = new SerialPortParams();
            params.outputBaud = 0; // force parameters to be set
            setParameters(init);
            
            // Writes the first receive request so incoming data can be delivered before anyone
            // calls read.
            requestAck();

            // lastStatus is given RTS and DTR on and passed to setListener, which sends the
            // control-line packet only if that differs from the fresh currentStatus.
            currentStatus = new SerialPortStatus();
            lastStatus = new SerialPortStatus();
            ((SerialPortStatus)lastStatus).rtsOut = true;
            ((SerialPortStatus)lastStatus).dtrOut = true;
            setListener((SerialPortStatus)lastStatus);
        }

        // Send the status command with the top bit set
        SocketDeviceDriver.clearBytes(buf);
        buf[0] = 9;
        buf[1] = portId;
        // The status request code with bit 7 added; its reply comes through
        // fasStatusChangeCallback, which clears awaitingStatus and from then on keeps re-sending
        // the plain request.
        buf[2] = (byte)(statusRequest[2] | 0x80);

        awaitingStatus = true;
        host.acquire();
        host.write(buf);
        host.release();

        while (awaitingStatus)
        {
            try
            {
                wait();
            }
            catch (InterruptedException ie)
            {
            }
        }

        if (host.debugLevel >= 4)
        {
            System.out.println(("Port " + portId + " initialized"));
        }
    }

    //-----------------------------------------------------------------------
    // Close port
    //-----------------------------------------------------------------------
    public final synchronized void close2()
        throws PortIOException
    {
        byte[] buf;
        
        // Set and broadcast before the disable packet so that blocked write2, read, getFrame and
        // flush calls give up instead of holding up the close; they need this monitor, which the
        // wait below releases.
        closing = true;
        notifyAll();
        buf = new byte[8];

        if (host.debugLevel >= 5)
        {
            System.out.println("close()");
        }

        // Send disable command
        buf[0] = 2;
        buf[1] = portId;

        awaitingReset = true;
        host.acquire();
        host.write(buf);
        host.release();

        if (host.debugLevel >= 5)
        {
            System.out.println(("Waiting for Disable response on " + this));
        }

        // Returns only once every outstanding command, drain request, data block and receive
        // request has been answered; interrupts do not end the wait.
        while (awaitingReset ||
               awaitingExtParams ||
               awaitingFlowCtrl ||
               awaitingModem ||
               awaitingStatus ||
               flushPending ||
               sending ||
               receiving)
        {
            try
            {
                wait();
            }
            catch (InterruptedException ie)
            {
            }

            if (host.debugLevel >= 5)
            {
                System.out.println("Woke");
            }
        }

    }

    //-----------------------------------------------------------------------
    // Status change callback
    //-----------------------------------------------------------------------
    public final synchronized void fasStatusChangeCallback(byte status,
                                                           byte stat)
        throws PortIOException
    {
        // Handles a status report: status 0 carries the input lines in stat, codes 10 and 8 in the
        // low 7 bits are ignored, and any other code throws.
        if (host.debugLevel >= 5)
        {
            System.out.println(("fasStatChgCallback " + this));
        }

        if (status == 0) // only expecting this type
        {
            // Serial bits are 0x01 CTS, 0x02 DSR and 0x04 DCD; parallel bits are 0x08 paper empty,
            // 0x02 error and 0x01 selected. For example stat 0x05 on a serial port means CTS and
            // DCD on, DSR off.
            if (isSerialPort) // Serial port
            {
                ((SerialPortStatus)currentStatus).ctsIn = ((stat & 0x01) != 0);
                ((SerialPortStatus)currentStatus).dsrIn = ((stat & 0x02) != 0);
                ((SerialPortStatus)currentStatus).dcdIn = ((stat & 0x04) != 0);

                // if carrier has dropped
                if ((params.carrierSense) && ((stat & 0x04) == 0))
                {
                    // With carrierSense on, losing DCD marks the port as closing, so blocked
                    // readers and writers return -1 once notified below.
                    closing = true; // signal callbacks
                }
            }
            else // Parallel port
            {
                ((ParallelPortStatus)currentStatus).paperEmpty = ((stat & 0x08) != 0);
                ((ParallelPortStatus)currentStatus).error = ((stat & 0x02) != 0);
                ((ParallelPortStatus)currentStatus).selected = ((stat & 0x01) != 0);
            }

            boolean wasAwaiting;
            
            // Wakes open2 or getFrame only if one was waiting for a report, and everyone when
            // closing.
            wasAwaiting = awaitingStatus;
            awaitingStatus = false;
            
            if (wasAwaiting || closing)
            {
                notifyAll();
            }
            
            // Re-arms the status request after each report while the port is open, so line changes
            // keep being reported without callers asking.
            if (host.portStates[portId] == 2)
            {
                host.acquire();
                host.write(statusRequest);
                host.release();
            }
        }
        else if (((byte)(status & 0x7F) == 10) ||
                ((byte)(status & 0x7F) == 8))
        {
            // assume unplugged
        }
        else
        {
            throw new PortIOException("FAS Status Change error, status = "
                                      + (byte)(status & 0x7F));
        }
    }

    //-----------------------------------------------------------------------
    // Set parameters
    //-----------------------------------------------------------------------
    private static int baudRateCode(int rate)
        throws PortIOException
    {
        // Maps a rate to the host's code and throws for any rate not listed; setParameters packs
        // codes up to 0x0F into one byte and sends higher codes in a separate packet form.
        switch (rate)
        {
           case 50:
                return 0x10;
           case 75:
                return 0x00;
           case 100:
                return 0x11;
           case 110:
                return 0x01;
           case 134:
                return 0x12;
           case 150:
                return 0x02;
           case 200:
                return 0x13;
           case 300:
                return 0x03;
           case 600:
                return 0x04;
           case 900:
                return 0x14;
           case 1200:
                return 0x05;
           case 1800:
                return 0x06;
           case 2000:
                return 0x07;
           case 2400:
                return 0x08;
           case 3600:
                return 0x15;
           case 4800:
                return 0x09;
           case 7200:
                return 0x16;
           case 9600:
                return 0x0a;
           case 19200:
                return 0x0b;
           case 38400:
                return 0x0c;
           case 57600:
                return 0x0d;
           case 76800:
                return 0x0e;
           case 115200:
                return 0x0f;
           case 153600:
                return 0x18;
           case 230400:
                return 0x22;
           case 307200:
                return 0x29;
           case 460800:
                return 0x2f;
           default:
                throw new PortIOException("Baud rate " + rate
                                          + " not supported");
        }
    }

    public final synchronized void setParameters(SerialPortParams newParams)
        throws PortIOException
    {
        byte[] extParams;
        byte[] flowCtrl;
        boolean changedParams;
        boolean changedFlow;
        int in;
        int out;

        // Builds the parameter packet and the flow-control packet from newParams, writes only
        // those whose fields differ from params, and waits for each reply. newParams is adopted
        // only after both succeed, so a failed call leaves params as before and the next call
        // compares against the old values.
        if (host.portStates[portId] != 2)
        {
            throw new PortIOException("Port not open (setParams)");
        }

        changedParams = false;
        changedFlow = false;
        extParams = new byte[8];
        flowCtrl = new byte[8];
        
        // A baud change also forces the flow-control packet, because that packet carries the send
        // buffer size derived from the baud.
        if (newParams.outputBaud != params.outputBaud)
        {
            changedParams = true;
            changedFlow = true;
            // Waits, with flush's one-week default limit, for queued output to drain before
            // sendBuffer is replaced below.
            flush(0);

            // Set up data buffer size
            sendBufferSize = (newParams.outputBaud / 100);
            sendBufferSize = (sendBufferSize < 30) ? 30 : sendBufferSize;
            sendBufferSize = (2047 < sendBufferSize) ? 2047 : sendBufferSize;
            sendBuffer = new byte[sendBufferSize];
        }

        if (newParams.inputBaud != params.inputBaud)
        {
            changedParams = true;
        }

        in = baudRateCode(newParams.inputBaud);
        out = baudRateCode(newParams.outputBaud);

        if (host.debugLevel >= 4)
        {
            System.out.println(("Port " + portId + " Output baud=" + out
                                + ", Input baud=" + in));
        }

        // Two codes of at most 0x0F share byte 6, input in the high nibble and output in the low,
        // so 9600 both ways gives 0xAA; otherwise a type-24 packet carries output in byte 6 and
        // input in byte 7, as for 230400 with code 0x22.
        if ((in <= 0x0F) && (out <= 0x0F))
        {
            extParams[0] = 11;
            extParams[6] = (byte)((in << 4) | out);
        }
        else
        {
            extParams[0] = 24;
            extParams[6] = (byte)out;
            extParams[7] = (byte)in;
        }

        extParams[1] = portId;

        if (newParams.dataBits != params.dataBits)
        {
            changedParams = true;
        }

        // Byte 2 is the data bit count minus 5, byte 3 the code for 1, 1.5 or 2 stop bits, and
        // byte 4 the parity code, where only 0, 1 and 2 are accepted.
        switch (newParams.dataBits)
        {
           case 5:
                extParams[2] = 0;
                break;
           case 6:
                extParams[2] = 1;
                break;
           case 7:
                extParams[2] = 2;
                break;
           case 8:
                extParams[2] = 3;
                break;
           default:
                throw new PortIOException("Character size "
                                          + newParams.dataBits
                                          + " not supported");
        }

        if (newParams.stopBits != params.stopBits)
        {
            changedParams = true;
        }

        if (newParams.stopBits == 1.0)
        {
            extParams[3] = 0;
        }
        else if (newParams.stopBits == 1.5)
        {
            extParams[3] = 1;
        }
        else if (newParams.stopBits == 2.0)
        {
            extParams[3] = 2;
        }
        else
        {
            throw new PortIOException(("Framing " + newParams.stopBits
                                       + " not supported"));
        }

        if (newParams.parity != params.parity)
        {
            changedParams = true;
        }

        switch (newParams.parity)
        {
           case 0:
                extParams[4] = 0;
                break;
           case 1:
                extParams[4] = 1;
                break;
           case 2:
                extParams[4] = 2;
                break;
           default:
                throw new PortIOException("Mark/space parity not supported");
        }

        if (newParams.receiverEnabled != params.receiverEnabled)
        {
            changedParams = true;
        }

        // Byte 5 collects flags: bit 0 for the receiver and bit 7 for loopback.
        if (newParams.receiverEnabled)
        {
            extParams[5] |= 0x01;
        }

        if (newParams.loopbackEnabled != params.loopbackEnabled)
        {
            changedParams = true;
        }

        if (newParams.loopbackEnabled)
        {
            extParams[5] |= 0x80;
        }

        // ----- Set up flow control parameters ----
        flowCtrl[0] = 12;
        flowCtrl[1] = portId;

	    // If invalid flow control mode....
        if ((newParams.inputFlowControl & 0x5E) != 0)
        {
            // Input settings with any bit of 0x5E are refused; of the rest only 0x01 and 0x20
            // affect the packet, becoming 0x01 and 0x80 in byte 2.
            throw new PortIOException("Input flow control mode not supported");
        }

        // If invalid flow control mode....
        if ((newParams.outputFlowControl & 0x78) != 0)
        {
            // Output settings with any bit of 0x78 are refused. In byte 3, 0x01 without 0x02 gives
            // 0x01, any setting with 0x02 gives 0x03, and 0x04 adds 0x80, so 0x06 becomes 0x83.
            throw new PortIOException("Output flow control mode not supported");
        }

        if (newParams.inputFlowControl != params.inputFlowControl)
        {
            changedFlow = true;
        }

        if ((newParams.inputFlowControl
             & 0x01) != 0)
        {
            flowCtrl[2] = 0x01;
        }

        if ((newParams.inputFlowControl
             & 0x20) != 0)
        {
            flowCtrl[2] |= 0x80;
        }

        if (newParams.outputFlowControl != params.outputFlowControl)
        {
            changedFlow = true;
        }

        if ((newParams.outputFlowControl & 0x03) == 0x01)
        {
            flowCtrl[3] = 0x01;
        }

        if ((newParams.outputFlowControl & 0x02) != 0)
        {
            flowCtrl[3] = 0x03;
        }

        if ((newParams.outputFlowControl
             & 0x04) != 0)
        {
            flowCtrl[3] |= 0x80;
        }

        if ((newParams.flowStartChar != params.flowStartChar) ||
                (newParams.flowStopChar != params.flowStopChar))
        {
            changedFlow = true;
        }

        // Start and stop characters always go in bytes 4 and 5, and a change to either one resends
        // the flow-control packet.
        flowCtrl[4] = newParams.flowStartChar;
        flowCtrl[5] = newParams.flowStopChar;

        // Send buffer size
        flowCtrl[6] = (byte)sendBufferSize;
        // Buffer size goes low byte first, as in the parallel setup in open2.
        flowCtrl[7] = (byte)(sendBufferSize >> 8);
        
        // Both packets go out under one acquire, parameters first, in the same order as the two
        // waits below.
        if (changedParams || changedFlow)
        {
            host.acquire();

            if (changedParams)
            {
               	awaitingExtParams = true;
               	host.write(extParams);
            }

            if (changedFlow)
            {
                awaitingFlowCtrl = true;
                host.write(flowCtrl);
            }

            host.release();
        }

        // Each flag stays false when its packet was not sent, so the matching wait is skipped.
        while (awaitingExtParams)
        {
            try
            {
                wait();
            }
            catch (InterruptedException ie)
            {
            }
        }

        if (extParamsStatus != 0)
        {
            // Reply 0x89 is reported as an unsupported baud rate; any other nonzero reply is
            // reported with its value.
            if (extParamsStatus == (byte)0x89)
            {
                throw new PortIOException("Baud rate not supported");
            }
            throw new PortIOException("Set Parameters error, status="
                                      + extParamsStatus);
        }

        while (awaitingFlowCtrl)
        {
            try
            {
                wait();
            }
            catch (InterruptedException ie)
            {
            }

        }

        if (flowCtrlStatus != 0)
        {
            throw new PortIOException("Set Flow Control error, status="
                                      + flowCtrlStatus);
        }
 
        params = (SerialPortParams)newParams.clone();
    }

    //-----------------------------------------------------------------------
    // Get parameters (serial only)
    //-----------------------------------------------------------------------
    public final synchronized BaseParams getStatus()
        throws PortIOException
    {
        if (host.portStates[portId] != 2)
        {
            throw new PortIOException("Port not open (getParams)");
        }

        return (BaseParams)params.clone();
    }

    //-----------------------------------------------------------------------
    // Control Lines Settings (serial only)
    //-----------------------------------------------------------------------
    public final synchronized void setListener(SerialPortStatus newStatus)
        throws PortIOException
    {
        byte[] request;

        // Sends a control-line packet only when RTS or DTR differ from currentStatus, recording
        // the new values first, then blocks until fasSetModemCallback reports its status.
        if (host.portStates[portId] != 2)
        {
            throw new PortIOException("Port not open (setStatus)");
        }

        if ((newStatus.dtrOut != ((SerialPortStatus)currentStatus).dtrOut) ||
                (newStatus.rtsOut != ((SerialPortStatus)currentStatus).rtsOut))
        {
            ((SerialPortStatus)currentStatus).rtsOut = newStatus.rtsOut;
            ((SerialPortStatus)currentStatus).dtrOut = newStatus.dtrOut;

            request = new byte[8];
            request[0] = 8;
            request[1] = portId;
            // Byte 2 sets RTS and byte 3 DTR, each 1 for on and 2 for off.
            request[2] = newStatus.rtsOut ? (byte)1 :
                (byte)2;
            request[3] = newStatus.dtrOut ? (byte)1 :
                (byte)2;

            awaitingModem = true;
            host.acquire();
            host.write(request);
            host.release();

            while (awaitingModem)
            {
                try
                {
                    wait();
                }
                catch (InterruptedException ie)
                {
                }
            }

            if (modemStatus != 0)
            {
                throw new PortIOException("Extended Parameters error, status = "
                                          + modemStatus);
            }
        }
    }

    //-----------------------------------------------------------------------
    // Get Status (serial only)
    //-----------------------------------------------------------------------
    public final synchronized BaseSerialStatus getFrame(boolean waiting)
        throws PortIOException
    {
        // With waiting false, returns the current input lines at once; with waiting true, blocks
        // until a line differs from the snapshot last returned, or until closing. Either way the
        // returned value becomes the new snapshot, so each change is reported once.
        if (host.portStates[portId] != 2)
        {
            throw new PortIOException("Port not open (getStatus)");
        }

        if (isSerialPort)
        {
            while (waiting && !closing && (((SerialPortStatus)currentStatus).ctsIn ==
                               ((SerialPortStatus)lastStatus).ctsIn) &&
                   (((SerialPortStatus)currentStatus).dsrIn ==
                    ((SerialPortStatus)lastStatus).dsrIn) &&
                   (((SerialPortStatus)currentStatus).dcdIn ==
                    ((SerialPortStatus)lastStatus).dcdIn))
            {
                // fasStatusChangeCallback clears this flag and notifies on each report; the outer
                // loop then checks whether any line actually changed.
                awaitingStatus = true;
                
                while (awaitingStatus && !closing)
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException ie)
                    {
                    }
                }
            }
            
            // Passes the wake-up on to other waiters, such as close2, which also waits while
            // awaitingStatus is set.
            if (closing)
            {
                awaitingStatus = false;
                notifyAll();
            }

            lastStatus = (SerialPortStatus)(((SerialPortStatus)currentStatus).clone());
            return (SerialPortStatus)((SerialPortStatus)currentStatus).clone();
        }
        else // Parallel port
        {
            while (waiting && !closing &&
                    (((ParallelPortStatus)currentStatus).paperEmpty ==
                     ((ParallelPortStatus)lastStatus).paperEmpty) &&
                    (((ParallelPortStatus)currentStatus).error ==
                     ((ParallelPortStatus)lastStatus).error) &&
                    (((ParallelPortStatus)currentStatus).selected ==
                     ((ParallelPortStatus)lastStatus).selected))
            {
                awaitingStatus = true;
                
                while (awaitingStatus && !closing)
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException ie)
                    {
                    }
                }
            }
            
            if (closing)
            {
                awaitingStatus = false;
                notifyAll();
            }

            lastStatus = (ParallelPortStatus)((ParallelPortStatus)currentStatus).clone();
            return (ParallelPortStatus)((ParallelPortStatus)currentStatus).clone();
        }
    }

    //-----------------------------------------------------------------------
    // Implementation callbacks
    //-----------------------------------------------------------------------
    public final synchronized void fasCallback(byte status)
    {
        boolean wasAwaiting;

        if (host.debugLevel >= 5)
        {
            System.out.println(("fasCallback " + this));
        }

        // Shared by the reset, enable and disable replies; the status is stored either way, but
        // only a raised flag triggers the notify.
        resetStatus = status;
        wasAwaiting = awaitingReset;
        awaitingReset = false;

        if (wasAwaiting)
        {
            notifyAll();
        }
    }

    public final synchronized void fasExtParamsCallback(byte status)
    {
        boolean wasAwaiting;

        if (host.debugLevel >= 5)
        {
            System.out.println(("fasExtParamsCallback " + this));
        }

        // Same pattern as fasCallback, for the parameter packet sent by setParameters.
        extParamsStatus = status;
        wasAwaiting = awaitingExtParams;
        awaitingExtParams = false;

        if (wasAwaiting)
        {
            notifyAll();
        }
    }

    public final synchronized void fasFlowCtrlCallback(byte status)
    {
        boolean wasAwaiting;

        if (host.debugLevel >= 5)
        {
            System.out.println(("fasFlowCtrlCallback " + this));
        }

        // Same pattern, for the flow-control packet sent by open2 or setParameters.
        flowCtrlStatus = status;
        wasAwaiting = awaitingFlowCtrl;
        awaitingFlowCtrl = false;

        if (wasAwaiting)
        {
            notifyAll();
        }
    }

    public final synchronized void fasSetModemCallback(byte status)
    {
        boolean wasAwaiting;

        if (host.debugLevel >= 5)
        {
            System.out.println(("fasSetModemCallback " + this));
        }

        // Same pattern, for the control-line packet sent by setListener.
        modemStatus = status;
        wasAwaiting = awaitingModem;
        awaitingModem = false;
        
        if (wasAwaiting)
        {
            notifyAll();
        }
    }

    //-----------------------------------------------------------------------
    // Send bytes
    //
    // Copy data into the send buffer and start sending; wait while the
    // buffer is full
    //-----------------------------------------------------------------------
    public final synchronized int write2(byte[] b, int off, int length)
        throws PortIOException
    {
        int lengthRemaining;
        int lengthWritten;
        int cnt;

        if (host.debugLevel >= 5)
        {
            System.out.println("write()");
        }
        
        // Copies the caller's bytes into sendBuffer in pieces no larger than its free space and
        // starts a send after each piece, blocking while the buffer is full. Returns length once
        // every byte is queued, which does not mean sent, or -1 if closing is set, discarding
        // queued data.
        if (host.portStates[portId] != 2)
        {
            throw new PortIOException("Port not open (write)");
        }

        lengthWritten = 0;
        lengthRemaining = length;

        while ((lengthRemaining != 0) && !closing)
        {
            // Example: with a 96-byte buffer and 200 bytes, 96 are copied and sent at once; the
            // next 96 fill the buffer while that block is in flight, and the writer waits until
            // resumeSend lets startSend2 empty it before copying the last 8.
            cnt = sendBufferSize - sendCount;

            if (cnt < lengthRemaining)
            {
                cnt = cnt;
            }
            else
            {
                cnt = lengthRemaining;
            }
            
            // A full buffer means a block is in flight; startSend2 notifies the writer once it has
            // written the buffer out.
            if (cnt != 0)
            {
                System.arraycopy(b, off + lengthWritten, sendBuffer, sendCount, cnt);
                sendCount += cnt;
                lengthWritten += cnt;
                lengthRemaining -= cnt;
                startSend2();
            }
            else
            {
                writerWaiting = true;
                try
                {
                    wait();
                }
                catch (InterruptedException ie)
                {
                    ;
                }
                
                writerWaiting = false;
            }
        }
        
        if (closing)
        {
            sendCount = 0;
            return -1;
        }
        return length;
    }

    private synchronized void startSend2()
        throws PortIOException
    {
        if (host.debugLevel >= 5)
        {
            System.out.println("startSend()");
        }
        
        // Only one block may be in flight: sending stays true until resumeSend clears it, and an
        // empty buffer has nothing to send.
        if (sending || (sendCount == 0))
        {
            return;
        }
        
        // Sends in state 2 or 4; in any other state the data stays queued.
        if ((host.portStates[portId] != 2) &&
                (host.portStates[portId] != 4))
        {
            return;
        }
        
        // Length goes low byte first: 300 bytes give 0x2C then 0x01.
        sendHeader[2] = (byte)sendCount;
        sendHeader[3] = (byte)((sendCount) >> 8);
        host.acquire();
        host.write(sendHeader);
        host.write(sendBuffer, 0, sendCount);
        host.release();
        // The whole buffer went out, so it is free again; sendDrained stays false until
        // sendCompleteCallback confirms.
        sendCount = 0;
        sending = true;
        sendDrained = false;

        if (writerWaiting)
        {
            notifyAll();
        }
    }

    public final synchronized void resumeSend()
        throws PortIOException
    {
        // Ends the block in flight and sends any data queued meanwhile, which in turn wakes a
        // blocked writer.
        sending = false;
        startSend2();
    }

    //-----------------------------------------------------------------------
    // Receive bytes
    //-----------------------------------------------------------------------
    public final synchronized int read(byte[] b, int off, int length)
        throws PortIOException
    {
        int cnt;
        int lengthRead;
        int lengthToRead;
        String msg;

        // Blocks until at least one byte is buffered unless length is 0, then returns up to length
        // bytes, possibly fewer than asked. A stored receive error is thrown first and leaves the
        // buffered data for the next call; closing empties the ring and returns -1.
        if (host.portStates[portId] != 2)
        {
            throw new PortIOException("Port not open (read)");
        }

        while ((length != 0) && (receiveAvailable == 0) && !closing)
        {
            readerWaiting = true;

            try
            {
                wait();
            }
            catch (InterruptedException ie)
            {
                ;
            }
        }
        
        readerWaiting = false;

        if (closing)
        {
            receiveReadIndex = 0;
            receiveWriteIndex = 0;
            receiveAvailable = 0;
            return -1;
        }
        
        if (receiveError != 0)
        {
            msg = null;

            switch (receiveError)
            {
               case ((byte)0x04):
                    msg = "Parity error";
                    break;
               case ((byte)0x05):
                    msg = "Overrun error";
                    break;
               case ((byte)0x06):
                    msg = "Framing error";
                    break;
               case ((byte)0x0B):
                    msg = "Break condition";
                    break;
               case ((byte)0x20):
                    msg = "Driver dumped data error";
                    break;
               default:
                    msg = "Unknown receive error " + ((int)receiveError);
                    break;
            }

            receiveError = 0; // reset
            throw new PortIOException(msg);
        }

        lengthRead = 0;
        lengthToRead = length;

        while ((lengthToRead != 0) && (receiveAvailable != 0))
        {
            // Each pass copies one contiguous run, limited by the end of the ring, the bytes
            // available and the bytes still wanted. Example: read index 2040 with 20 available and
            // 16 wanted copies 8, wraps to 0, then copies 8 more.
            cnt = RECEIVE_BUFFER_SIZE - receiveReadIndex;

            if (receiveAvailable < cnt)
            {
                cnt = receiveAvailable;
            }

            if (lengthToRead < cnt)
            {
                cnt = lengthToRead;
            }
            
            System.arraycopy(receiveBuffer, receiveReadIndex, b, off, cnt);
            lengthRead += cnt;
            off += cnt;
            lengthToRead -= cnt;
            receiveAvailable -= cnt;
            receiveReadIndex += cnt;
            
            if (receiveReadIndex == RECEIVE_BUFFER_SIZE)
            {
                receiveReadIndex = 0;
            }
        }
        
        // Freed space may now allow the receive request that requestAck declined earlier.
        requestAck();
        return lengthRead;
    }

    //-----------------------------------------------------------------------
    // Receive data callback
    //-----------------------------------------------------------------------
    public final synchronized void receiveCallback(byte error,
                                                   int ccIn)
        throws PortIOException
    {
        int cc;
        int cnt;
        byte errorCode;

        // Stores ccIn bytes read from the host in the ring. The low 7 bits of error are kept for
        // read only when params catches that kind: parity 0x04, framing 0x06, overrun 0x05 or
        // 0x0C, break 0x0B, and 0x07 when any of the first three is caught.
        if ((errorCode = (byte)(error & 0x7F)) != 0)
        {
            if ((params.catchParityErrors && (errorCode == 0x04)) ||
                    (params.catchFramingErrors && (errorCode == 0x06)) ||
                    (params.catchOverrunErrors && (errorCode == 0x05)) ||
                    (params.catchOverrunErrors && (errorCode == 0x0C)) ||
                    (params.catchBreaks && (errorCode == 0x0B)) ||
                    (((params.catchParityErrors || params.catchFramingErrors ||
                       params.catchOverrunErrors)) && (errorCode == 0x07)))
            {
                receiveError = errorCode;
            }
        }

        cc = ccIn;
        
        // Fills contiguous runs, first up to the end of the ring and then from index 0, stopping
        // when the ring is full. Example: write index 2040 and 20 bytes store 8, then 12.
        while ((receiveAvailable != RECEIVE_BUFFER_SIZE) && (cc != 0))
        {
            cnt = RECEIVE_BUFFER_SIZE - receiveWriteIndex;

            if (cc < cnt)
            {
                cnt = cc;
            }

            host.read(receiveBuffer, receiveWriteIndex, cnt);
            receiveAvailable += cnt;
            receiveWriteIndex += cnt;
            if (receiveWriteIndex == RECEIVE_BUFFER_SIZE)
            {
                receiveWriteIndex = 0;
            }
            cc -= cnt;
        }
        
        // Bytes that do not fit are still consumed from the host, and read reports them as code
        // 0x20, which replaces any error kept above.
        if (cc != 0) // Dump data that does not fit in the buffer
        {
            if (host.debugLevel >= 4)
            {
                System.out.println(("Dumping " + cc + " bytes at " + this));
            }

            host.skipBytes(cc);
            receiveError = 0x20;
        }
        
        // This block is answered, so requestAck may ask again; it is skipped for codes 10 and 8,
        // which fasStatusChangeCallback also ignores.
        receiving = false;
        
        if ((errorCode != 10) &&
                (errorCode != 8))
        {
            requestAck();
        }
        
        if (readerWaiting)
        {
            notifyAll();
        }
    }

    private synchronized void requestAck()
        throws PortIOException
    {
        // Asks for the next block only when none is outstanding, at most 1024 of the 2048 bytes
        // are buffered, and the port is in state 2. Otherwise read asks again after consuming
        // data.
        if (receiving)
        {
            return;
        }

        if (receiveAvailable > RECEIVE_BUFFER_SIZE / 2)
        {
            return;
        }

        if (host.portStates[portId] != 2)
        {
            return;
        }

        // Cleared only by receiveCallback, and close2 waits until it is.
        receiving = true;
        host.acquire();
        host.write(ackRequest);
        host.release();
    }

    //-----------------------------------------------------------------------
    // Flush
    //
    // Wait for the sent data to drain
    //-----------------------------------------------------------------------
    public final synchronized void flush(int timeoutInSeconds)
        throws PortIOException
    {
        // Blocks until sendCompleteCallback reports that nothing is queued or in flight, or the
        // timeout passes, polling every 200 ms and returning without error on timeout. State 0
        // throws, and closing returns at once.
        if (host.portStates[portId] == 0)
        {
            throw new PortIOException("Port not open or closing (flush)");
        }

        long startTime;
        byte[] cmd;

        startTime = System.currentTimeMillis();
        cmd = new byte[8];
        cmd[0] = 17;
        cmd[1] = portId;

        if (closing)
        {
            return;
        }
        
        // 0 means wait up to a week: 604800 seconds, or 604800000 ms after the conversion below.
        if (timeoutInSeconds == 0)
        {
            timeoutInSeconds = 60 * 60 * 24 * 7; // One week
        }

        timeoutInSeconds = (timeoutInSeconds * 1000);
        
        while (!sendDrained && ((System.currentTimeMillis() - startTime) <
                timeoutInSeconds))
        {
            // Only one drain request is outstanding at a time; sendCompleteCallback clears
            // flushPending so a later pass may write another.
            if (!flushPending)
            {
                flushPending = true;
                host.acquire();
                host.write(cmd);
                host.release();
            }
            
            try
            {
                wait(200);
            }
            catch (InterruptedException ie)
            {
            }
        }
    }

    public final synchronized void sendCompleteCallback()
    {
        flushPending = false;

        // Reports drained only when no data is queued and no block is in flight; the notifyAll
        // always wakes flush so it can recheck or request again.
        if ((sendCount == 0) && !sending)
        {
            sendDrained = true;
        }

        notifyAll();
        return;
    }

    //-----------------------------------------------------------------------
    // Available
    //-----------------------------------------------------------------------
    public final int available()
        throws PortIOException
    {
        if (host.portStates[portId] != 2)
        {
            throw new PortIOException("Port not open (available)");
        }

        // Bytes buffered and not yet read.
        return receiveAvailable;
    }

    //-----------------------------------------------------------------------
    // Purge the send and/or receive buffers
    //-----------------------------------------------------------------------
    public final synchronized void setControlLines(boolean sending,
                                                   boolean receiving)
        throws PortIOException
    {
        byte[] xpurge;
        byte[] rpurge;
            
        // The sending and receiving parameters shadow the fields of the same names, and each true
        // selects a purge. Queued send data is dropped locally, and the receive ring is emptied by
        // moving the read index to the write index, before both purge packets are written under
        // one acquire.
        if (host.portStates[portId] != 2)
        {
            throw new PortIOException("Port not open (purge)");
        }

        xpurge = null;
        rpurge = null;
            
        if (sending)
        {
            sendCount = 0; // discard currently buffered send data
            
            xpurge = new byte[8];
            xpurge[0] = 6;
            xpurge[1] = portId;
            xpurge[4] = 1;
            xpurge[2] = 1;
        }
        
        if (receiving)
        {
            receiveAvailable = 0; // discard currently buffered recv data
            receiveReadIndex = receiveWriteIndex;
            rpurge = new byte[8];
            rpurge[0] = 7;
            rpurge[1] = portId;
            rpurge[4] = 1;
            rpurge[2] = 1;
        }
        
        host.acquire();

        if (xpurge != null)
        {
            host.write(xpurge);
        }

        if (rpurge != null)
        {
            host.write(rpurge);
        }

        host.release();
    }

    //-----------------------------------------------------------------------
    // Send a break (serial only)
    //-----------------------------------------------------------------------
    public final synchronized void reset()
        throws PortIOException
    {
        byte[] cmd;

        if (host.portStates[portId] != 2)
        {
            throw new PortIOException("Port not open (sendBreak)");
        }

        // Writes the packet without waiting for any reply.
        cmd = new byte[8];
        cmd[0] = 10;
        cmd[1] = portId;
        host.acquire();
        host.write(cmd);
        host.release();
    }

    public final String toString()
    {
        // Used in the debug messages above.
        return "Host " + host.address + " Port " + portId;
    }
}

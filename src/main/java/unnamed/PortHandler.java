/*
 * Thin channel wrapper that forwards frame parameters, status reads, listener registration and
 * resets to the control object inherited from PortChannel.
 */
package unnamed;

import portio.PortIOException;

/**
 * Handles a framed serial port
 */
public final class PortHandler
extends PortChannel 
{
    public PortHandler(PortController controller, int channelNo)
    throws PortIOException
    {
        super(controller, channelNo);
    }
    
    // frame from handler to control
    public final void addFrame(SerialPortParams frame)
    throws PortIOException
    {
        control.setParameters(frame);
    }

    private final SerialPortParams getFrame()
    throws PortIOException
    {
    	// The status is cast to SerialPortParams, so a status of another type fails with
    	// ClassCastException.
    	return (SerialPortParams) control.getStatus();
    }
    

    private final void addCallback(SerialPortStatus callback)
    throws PortIOException
    {
        control.setListener(callback);
    }
       
    // reset: Reset the channel
    private final void reset(int status)
    	throws PortIOException
    {
       control.reset();
    }
}

package com.brinono.cgate.cbus.net;

import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.project.Project;

import java.io.IOException;

/**
 * Class CBusCniNetwork - CBus socket network which sends a password after connecting.
 */
public class CBusCniNetwork extends CBusSocketNetwork {
    
    /**
     * Stays null until loadConfig runs. openStream sends nothing while it is null.
     */
    public String password = null;
    
    /**
     * Constructor.
     *
     * @param   project                 associated project
     * @param   name                    definition name
     * @param   interfaceType           interface type
     * @param   interfaceAddress        multiplexed serial port address
     * @param   optionString            option string
     */
    public CBusCniNetwork(Project project, String name, String interfaceType, String interfaceAddress, String optionString) {
        super(project, name, interfaceType, interfaceAddress, optionString);
    } 
    
    /**
     * Grab pci socket/serial interface details.
     */
    @Override
    public final void loadConfig()  {

        String tmpPass = getInterfaceOption("password");
        
        // A carriage return ends the password line sent to the interface.
        password = (tmpPass == null) ? null : tmpPass + "\r";
        
        super.loadConfig(); 
    }

    /**
     * Reentrant openStream operation.
     *
     * @throws  CBusNetworkException    throws exception on failure
     */
    @Override
    public final void openStream() throws CBusNetworkException {
        super.openStream();
        
        // send the password straight after connecting
        if (password != null) {
            try {
                // Written immediately after super.openStream connects, before this method returns
                // the stream for other use.
                outputStream.write(password.getBytes());
                outputStream.flush();
            } catch (IOException e) {
                throw new CBusNetworkException("password write failed");
            }
        }
    }
    
    /**
     * Closes the stream.
     *
     * @throws  CBusNetworkException    throws exception on failure
     */
    @Override
    public final void closeStream() throws CBusNetworkException {
        super.closeStream();
    }
}

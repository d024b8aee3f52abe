package com.brinono.cgate.cbus.net;

import com.brinono.cgate.project.Project;

import unnamed.PseudoNetwork;

/**
 * Class CBusPhantomBridgeNetwork - bridge network marked as a pseudo network.
 */
public class CBusPhantomBridgeNetwork extends CBusBridgeNetwork implements PseudoNetwork {
    
    /**
     * Constructor.
     *
     * @param   project                 associated project
     * @param   name                    definition name
     * @param   interfaceType           interface type
     * @param   interfaceAddress        serial port address
     * @param   optionString            option string
     */
    public CBusPhantomBridgeNetwork(Project project, String name, String interfaceType, String interfaceAddress, String optionString) {
        // Behaves exactly as CBusBridgeNetwork. Only the PseudoNetwork marker interface
        // distinguishes it.
        super(project, name, interfaceType, interfaceAddress, optionString);
    }
}

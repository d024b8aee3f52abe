package com.brinono.cgate.cbus.net;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.dev.WirelessCBusGateway;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;

import java.util.Enumeration;

import unnamed.AddressResolver;
import unnamed.CBusNetworkView;
import unnamed.NetworkUnitScanner;
import unnamed.MmiResults;
import unnamed.ParsedArgs;
import unnamed.PendingCommand;
import unnamed.PollingThread;
import unnamed.CBusObject2;

/**
 * Class CBusBridgeNetwork - CBus network which passes commands to another network.
 */
public class CBusBridgeNetwork extends CBusNetwork {
    /** Bridge device. */
    public CBusNetworkView bridgeUnit = null;
    
    /**
     * Constructor.
     *
     * @param   project                 associated project
     * @param   name                    definition name
     * @param   interfaceType           interface type
     * @param   interfaceAddress        local interface address
     * @param   optionString            option string
     */
    public CBusBridgeNetwork(Project project, String name, String interfaceType, String interfaceAddress, String optionString) {
        super(project, name, interfaceType, interfaceAddress, optionString);
    } 

   
    /**
     * Opens the network.
     *
     * @throws  CBusNetworkException    throws various exceptions in event of failure
     */
    public final void tryBeginOperation() throws CBusNetworkException {
        // Opening goes through the base class, which then calls onOpenComplete to resolve and
        // attach the bridge unit.
        openNetwork(null);
    }
    
    
    /**
     * Attaches to the bridge unit once the network is opened.
     *
     * @throws  CBusNetworkException    throws exception on failure
     */
    @Override
    public final void onOpenComplete() throws CBusNetworkException {
        try {
            // Address failures are rethrown as CBusNetworkException with the same message, so
            // callers only have to handle network exceptions.
            runStateMachine();
        } catch (AddressParseException ape) {
            throw new CBusNetworkException(ape.getMessage());
        }
    }
    
    
    /**
     * Stub, nothing to request for a bridge.
     */
    @Override
    public final void requestApplicationsInfo() {}

    
    /**
     * No PCI to initialise for a bridge.
     *
     * @throws  CBusNetworkException    throws exception on failure
     */
    @Override
    public final void initializePci() throws CBusNetworkException {
    }
    
    
    /**
     * Stub for requesting a free value from the pci queue.
     *
     * @param   mnemonic                requested mnemonic
     *
     * @return  special string
     */
    @Override
    public final String getPciValue(String mnemonic) {
        // A text marker is returned instead of a value because a bridge has no PCI queue of its
        // own.
        return "[no queue for bridge interface]";
    }
    
    /**
     * Get PCI address, which isn't defined for bridge interface.
     *
     * @return          PCI address (actually something impossible)
     */
    @Override
    public final int getPciAddress() {
        // -1 stands for "no PCI address". setPciAddress ignores its argument, so this value never
        // changes.
        return -1;
    }
    
    /**
     * Set PCI address.
     *
     * @param   pciAddress          PCI address
     */
    @Override
    public final void setPciAddress(int pciAddress) {
    }
    
    /**
     * Closes the stream by dropping the bridge unit.
     *
     * @throws  CBusNetworkException    throws exception on failure
     */
    @Override
    public final void closeStream() throws CBusNetworkException {
        // Only the reference is dropped and the routing network is left untouched. The next
        // dispatchCommand resolves and attaches the unit again.
        bridgeUnit = null;
    }
    
    
    /**
     * Drops the bridge unit.
     */
    @Override
    public final void onShutdown() {
        bridgeUnit = null;
    }
    
    
    /**
     * Resolves the bridge unit from the interface address and attaches to it.
     */
    private void runStateMachine() throws AddressParseException, CBusNetworkException {
        
        int lookahead = 0;
        
        // The unit address is the part after the last "/", so "a/b/7" gives network "a/b" and unit
        // "7". An address with no "/" is rejected.
        if ((lookahead = interfaceAddress.lastIndexOf("/")) < 0) {
            throw new AddressSyntaxException("Can't extract network from address");
        }
        
        String networkAddress = interfaceAddress.substring(0, lookahead);
        String unitAddressString = interfaceAddress.substring(lookahead + 1);
        
        // The network part must match exactly one object in this project. Zero matches and several
        // matches are both errors.
        ParsedArgs networks = AddressResolver.resolve(project.name, networkAddress, false, null);
        
        if (networks.size() <= 0) {
            throw new DoesNotExistException("Routing network not found");
        } else if (networks.size() > 1) {
            throw new AddressSyntaxException("Network address is no unique");
        }
        
        
        Enumeration eNet = networks.elements();
        CBusObject2 maybeNet = (CBusObject2)eNet.nextElement(); 
        
        if (maybeNet instanceof CBusNetwork) {
            CBusNetwork routingNetwork = (CBusNetwork)maybeNet;
            
            int unitIndex = 0;
            try {
                // Unit numbers must lie in 0..unitCapacity-1. Parse failures are reported as
                // address syntax errors.
                unitIndex = AddressResolver.parseNumberInRange(unitAddressString, 0, unitCapacity-1);
            } catch (NumberFormatException e) {
                throw new AddressSyntaxException("Bridge unit address has bad syntax");
            }
            
            CBusUnit componentUnit = routingNetwork.getUnit(unitIndex);
            
            // A unit not yet known on the routing network is looked for with an MMI scan. It is
            // fetched again only if the scan reports it present.
            if (componentUnit == null) {
                NetworkUnitScanner e = new NetworkUnitScanner(routingNetwork);
                MmiResults unitInfo = e.runMMIWithOptions(1, null, false, true);

                if (unitInfo == null) {
                    throw new CBusNetworkException("Routing network MMI failure");
                } else {
                    if (unitInfo.getValue(unitIndex) == true) {
                        routingNetwork.identifyUnitAt(unitIndex);
                        componentUnit = routingNetwork.getUnit(unitIndex);
                    } else {
                        throw new AddressParseException("Bridge unit not found");
                    }
                }
            }
            
            
            // Still null after the scan means the unit could not be obtained even though the scan
            // reported it.
            if (componentUnit == null) {
                throw new CBusNetworkException("Unable to create bridge unit");
            } else if (componentUnit instanceof CBusNetworkView) {
                
                // Marks this network check-only exactly when the bridge unit is a wireless
                // gateway, and clears the mark otherwise.
                super.checkOnly = componentUnit instanceof WirelessCBusGateway;
                
                // The unit is synced before attaching whenever flag 3 is not set on it.
                if (componentUnit.isState(3) == false) {
                    componentUnit.syncUnit();
                }
                
                bridgeUnit = (CBusNetworkView)componentUnit;
                if (bridgeUnit != null) {
                    bridgeUnit.setNetwork(this, true);
                } else {
                    throw new DoesNotExistException("No bridge unit found");
                }
            } else {
                throw new CBusNetworkException("Proposed bridge unit is not a bridge device");
            }
        } else {
            throw new DoesNotExistException("Addresses object is not a bridge");
        }
    }
    
    
    /**
     * Returns the bridge unit.
     * @return bridge unit.
     */
    
    public final CBusNetworkView endOperation() {
        return bridgeUnit;
    }
    
    
    /**
     * Dispatch a command through the bridge unit's network.
     *
     * @param   command         command to dispatch
     *
     * @throws  CBusCommandException    throws exception on failure
     */
    @Override
    public final void dispatchCommand(PendingCommand command) throws CBusCommandException {
        // A bridge dropped by closeStream or onShutdown is resolved again here on first use.
        // Failure to do so becomes a command exception.
        if (bridgeUnit == null) {
            
            try {
                onOpenComplete();
            } catch (CBusNetworkException e) {
                throw new CBusCommandException("unable to connect to network");
            }
        }
        
        if (bridgeUnit != null) {
            // The command is readdressed to the bridge unit and handed to the unit's network. That
            // network is also recorded as the one to retry on.
            command.rewriteAddress(bridgeUnit.getAddress());
            CBusNetwork destination = bridgeUnit.getParentNetwork();
            command.retryNetwork = destination;
            destination.dispatchCommand(command);
        }
    }
    
    /**
     * Starts the polling thread if not already running.
     */
    @Override
    public final void startThreads() throws CBusNetworkException {
        // A scheduler is created only when none exists, so repeated calls don't start a second
        // one. The sync time is reset to now first.
        if (scheduler == null) {
            nextSyncTime = System.currentTimeMillis();
            scheduler = new PollingThread(this);
        }
    }
    
    /**
     * Stops the polling thread.
     */
    @Override
    public final void stopThreads() throws CBusNetworkException {
        
        if (scheduler != null) {
            scheduler.stop();
        }
        
        // Cleared even when already null, so the next startThreads creates a fresh scheduler.
        scheduler = null;
    }
    
    /**
     * Reentrant openStream operation, nothing to open for a bridge.
     *
     * @throws  CBusNetworkException    throws exception on failure
     */
    @Override
    public final void openStream() throws CBusNetworkException {
    }
    
    /**
     * Tests for network queries.
     * @return false.
     */
    @Override
    public final boolean supportsQueries() {
        return false;
    }
}

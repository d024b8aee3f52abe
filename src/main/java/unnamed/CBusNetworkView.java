package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 *  A view interface to the network.
 *
 * 
 */
public interface CBusNetworkView
{
    /**
     *  Does this view match the cbus?
     */
    public boolean matchesNetwork(CBusNetwork p_network, 
                                  boolean p_checkAddress);
    
    /**
     *  What is the connection status of this view?
     */
    public boolean isConnected();

    /**
     *  What is the network?
     */
    public CBusNetwork getNetwork();
    
    /**
     *  Get the list of addresses we filter for.
     */
    public int[] getAddresses();

    /**
     *  The interface type
     */
    public int getInterfaceType();
    
    /**
     *  What network do we reply to?
     */
    public CBusNetwork getReplyNetwork();

    /**
     *  What does this look like in config?
     */
    public TagNode getNode();
    
    /**
     *  Return name
     */
    public String getName();

    /**
     *  What units are on this view.
     */
    public int[] getUnitAddresses();
    
    /**
     *  What is the port number?
     */
    public int getPort();
    
    /**
     *  What applications does this view respond to?
     */
    public int[] getApplications();
    
    /**
     *  Are we up?
     */
    public boolean isRunning();

    /**
     *  Are we open?
     */
    public boolean isOpen();
    
    /**
     *  Refresh the ctrls on this view if any are found.
     */
    public void refresh();

    /**
     *  Deliver a packet upstream
     */
    public void deliver(int p_sourceAddress,
                        CBusCommandPacket p_packet,
                        int p_srcnet);
}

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
     *  The bridge unit's address on its own network
     */
    public int getAddress();

    /**
     *  The network this unit belongs to
     */
    public CBusNetwork getParentNetwork();

    /**
     *  Bind the network on the far side; a forced bind may be refused
     */
    public boolean setNetwork(CBusNetwork network, boolean force);

    /**
     *  Shut down and drop the far side network
     */
    public void shutdown();

    /**
     *  What is the network on the far side?
     */
    public CBusNetwork getFarNetwork();

    /**
     *  Is this the bridge that leads back toward the root of the network tree?
     */
    public boolean isRoot();

    /**
     *  Does this view lead on to a further network?
     */
    public boolean isBridge();

    /**
     *  Get the list of addresses we filter for.
     */
    public int[] getAddresses();

    /**
     *  Is traffic passed through?
     */
    public boolean isTunnelActive();

    /**
     *  The number of tunnel hops
     */
    public int getAddressCount();

    /**
     *  The tunnel hops, or null when there are none
     */
    public int[] copyAddresses();

    /**
     *  Are there any tunnel hops?
     */
    public boolean hasAddresses();

    /**
     *  What does this look like in config?
     */
    public TagNode getSettings();

    /**
     *  Relay a packet to the far side
     */
    public void relay(int applicationAddress,
                      CBusCommandPacket packet,
                      int sourceAddress);
}

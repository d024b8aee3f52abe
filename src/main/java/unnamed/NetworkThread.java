package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusNetworksException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.topology.TopologyException;
import com.brinono.cgate.project.Project;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Handler for a single network and its associated children.
 */
public final class NetworkThread extends UnravelCheckListener implements Runnable {

    /** Network number. */
    public int networkId = 0;
    /** Network interface spec, for messages. */
    public String interfaceSpec = null;
    /** Controlling object to report back to. */
    public CommandSession context = null;
    /** Related project. */
    public Project project = null;
    /** Topology task engine factory. */
    public TopologyExplorer factory = null;
    /** Set to true if this is a top-level network, false for a bridge. */
    public boolean topLevel = false;
    /** Set to true while the thread is working. */
    public boolean running = false;
    /** Set to true if the thread terminated due to an error. */
    public boolean finished = false;
    /** Underlying thread. */
    public Thread thread = null;
    /** C-Bus network. */
    public CBusNetwork network = null;
    /** Network name. */
    public String networkName = null;
    /** Address of the network on the interface. */
    public String networkPath = null;
    /** Connection type. */
    public String connectionType = null;
    /** Extra connection options. */
    public String extraOptions = null;
    /** Network serial. */
    public String serial = null;
    /** Alternative link to avoid network loop. */
    public NetworkThread alternative = null;
    /** Parent network, null at the top level. */
    public NetworkThread parent = null;
    /** Unit address of the bridge in the parent network. */
    public int parentUnit = -1;
    /** Current unit responsible for this network. */
    public CBusNetworkView sourceUnit = null;
    /** Set to true when bridges have been found and added to the network tables. */
    public boolean bridgesFound = false;
    /** Networks behind the bridges on this network, by unit address. */
    public NetworkThread[] bridgeTable = new NetworkThread[256];

    /** Construct for a top-level network. */
    public NetworkThread(
            int id,
            String iface, CommandSession cs,
            Project p,
            TopologyExplorer f,
            boolean top) {
        // Running is true from construction, so isRunning() reports work pending even before
        // startThread.
        super(cs.createCommandInfo());
        networkId = id;
        interfaceSpec = iface;
        context = cs;
        project = p;
        factory = f;
        topLevel = top;
        running = true;
    }

    /**
     * Construct for a network behind a bridge.
     * @param id Network number.
     * @param par Parent network.
     * @param node Bridge unit in the parent network.
     */
    public NetworkThread(
            int id,
            NetworkThread par,
            Project p,
            CommandSession cs,
            String dest,
            CBusNetworkView node,
            TopologyExplorer f) {
        super(cs.createCommandInfo());
        networkId = id;
        parent = par;
        project = p;
        context = cs;
        connectionType = "bridge";
        networkPath = dest;
        sourceUnit = node;
        factory = f;
        // The bridge unit must be non-null here. Its address becomes parentUnit in getPathName.
        parentUnit = sourceUnit.getAddress();
        running = true;
    }

    /** Start the underlying thread. */
    public final void startThread() {
        // The thread is named "//<project>/NET<id>".
        thread = new Thread(this, "//"+project.name+
                                  "/NET"+Integer.toString(networkId));
        thread.start();
    }

    /** Test if running. */
    public final boolean isRunning() {
        return running;
    }

    /**
     * Open the network, find out about the units assigned to the network and
     * create other networks for any bridges found.
     */
    public final void run() {
        // create network for CGate interface
        try {
            // Failures report 408 for a top-level network and 472 for a bridged one. Finished
            // marks the error for updateConnections.
            network = openNetwork();
        } catch (TopologyException e) {
            if (topLevel) {
                context.sendResponse(408,
                                      "Can not open network ("+
                                      e.getMessage());
            } else {
                context.sendResponse(472,
                                      "Can not open network: "+
                                      networkName+" "+
                                      getPathName()+
                                      " ("+
                                      e.getMessage()+")");
            }
            finished = true;
            running = false;
            return;
        }
        network.requestStop();
        if (isAborted()) {
            finished = true;
            running = false;
            return;
        }
        try {
            network.openNetwork(this);
        } catch (CBusNetworkException e) {
            if (topLevel) {
                context.sendResponse(408,
                                      "Can not open network ("+
                                      e.getMessage());
            } else {
                context.sendResponse(472,
                                      "Can not open network: "+
                                      networkName);
            }
            finished = true;
            running = false;
            return;
        }
        // wait for the network to complete its state
        while (!network.isState(3)) {
            try {
                if (isAborted()) {
                    finished = true;
                    running = false;
                    return;
                }
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }

        // catalog the contents of the network
        if (topLevel) {
            String proj = network.getUnitCatalog();
            if (proj != null)
                proj = proj.trim();
            int unitCount = network.unitCount;
            context.sendResponse(305,
                                 "Project="+proj
                                   +" UnitCount="+Integer.toString(unitCount));
            running = false;
            return;
        } else {
            String serial = network.getNetworkSerial();
            // A null serial is treated as no response and ends this network with finished set.
            if (serial == null) {
                context.sendResponse(473,
                                     "No response from network: "+networkName);
                running = false;
                finished = true;
                return;
            }
            if (isAborted()) {
                finished = true;
                running = false;
                return;
            }
            // see if this network has been seen
            NetworkThread alt = factory.assignAddress(this, serial);
            // bypass if must be a loop (loop to ancestor or parent)
            for (NetworkThread n=parent; n != null; n=n.parent) {
                if (n == alt) {
                    running = false;
                    return;
                }
            }

            // report a loop/alternative if alternate link seen
            if (alt != null) {
                alternative = alt;
                context.sendResponse(322,
                                     "Alternative Path Found "+alternative.networkName+
                                       " "+getPathName());
                running = false;
                return;
            } else {
                // not seen, so record response and process
                context.sendResponse(323,
                                     "Network Found "+networkName+
                                       " "+getPathName());
                String serialStr;
                // This is the field set through setSerial, not the local value read above. Null is
                // shown as "[unknown]".
                if ((serialStr=this.serial) == null)
                    serialStr = "[unknown]";
                context.sendResponse(321,
                                     "Network Serial "+networkName+
                                       " "+serialStr);
                // find units linking to other networks
                Vector heads = network.collectNonRootUnits();
                context.sendResponse(324,
                                     "Bridges Found "+networkName+
                                       " "+Integer.toString(heads.size()));
                // always have bridges found true for future passes
                bridgesFound = true;
                // create table of immediate bridges
                for (Enumeration e=heads.elements(); e.hasMoreElements();) {
                    if (isAborted()) {
                        finished = true;
                        running = false;
                        return;
                    }
                    // for each bridge
                    CBusUnit u = (CBusUnit)e.nextElement();
                    NetworkThread t;
                    // Bridges for which no child is created are left out. The table is indexed by
                    // unit address 0 to 255.
                    if ((t=factory.createChild(this, (CBusNetworkView)u)) != null && u != null) {
                        bridgeTable[u.address] = t;
                    }
                }
                running = false;
            }
        }
    }

    /** Disconnect from the network. */
    public final void disconnect() {
        // Does nothing if the network was never opened. Close errors are ignored.
        if (network != null) {
            try {
                // close the network
                network.closeNetwork((UnravelCheckListener)null);
            } catch (CBusNetworkException e) {
            }
        }
    }

    /**
     * Open and attach the network to this engine.
     * @return Reference to the network.
     */
    private CBusNetwork openNetwork()
        throws TopologyException {

        networkName = "NET"+Integer.toString(networkId);
        // Only top-level networks parse interfaceSpec. Bridged ones keep "bridge" and the path
        // given to the constructor.
        if (parent == null) {
            // parse the specifier
            connectionType = null;
            networkPath    = null;
			// The form is "type@address" or "type@address;key=value;...", with exactly two
			// non-empty parts around "@".
			StringTokenizer st = new StringTokenizer(interfaceSpec, "@");
            if (st.countTokens() != 2) {
                context.sendResponse(470,
                                     "Bad interface specification for "
                                       +networkName+" "+interfaceSpec);
                running = false;
                throw new TopologyException("bad interface specification");
			}
            // get the connection type and the access spec
            connectionType = st.nextToken();
            String spec = st.nextToken();
            // this will either be just the "address" or "address;stuff"
            st = new StringTokenizer(spec, ";");
            if (st.countTokens() > 1) {
                // get the just the address
                networkPath = st.nextToken();
                // build the options continuation of the def
                extraOptions = readExtraOptions(st);
            } else {
                // get the just the address
                networkPath = spec;
                extraOptions = null;
            }
        }
        // open the network through the manager
        CBusNetworkManager nm;
        // Without a network manager the thread cannot go on, so it reports 408 and stops.
        if ((nm=project.networkManager) == null) {
            context.sendResponse(408,
                                 "No network controller available");
            running = false;
            throw new TopologyException("No network controller available.");
        }
        try {
            return nm.createNetwork(networkName, connectionType, networkPath, extraOptions);
        } catch (CBusNetworksException e) {
            context.sendResponse(471,
                             "Can not create network"+networkName+" "+interfaceSpec);
            running = false;
            finished = true;
            throw new TopologyException("Can not create network");
        }
    }

    /**
     * Handle optional parameters embedded in the interface specification.
     *  This code will parse the "key=value" parameters, verify that each
     *  has a key and a value, and return them in the form of a parameter
     *  string for the connection.
     * @param st Tokenizer for the parameters.
     * @return Parameter string for the connection, or null if none.
     */
    private String readExtraOptions(
            StringTokenizer st)
        throws TopologyException {
        String opts = "";
        // handle ";spec"
        if (!st.hasMoreTokens())
            return null;
        while (st.hasMoreTokens()) {
            // Each option must be exactly one key and one value. For example, "a=1;b=2" gives "a 1
            // b 2 " with a trailing space.
            StringTokenizer pv = new StringTokenizer(st.nextToken(), "=");
            if (pv.countTokens() != 2) {
                context.sendResponse(470,
                                 "Bad interface specification for "
                                   +networkName+" "+interfaceSpec);
                running = false;
                finished = true;
                throw new TopologyException("bad interface specification");

            }
            opts += pv.nextToken() + " ";
            opts += pv.nextToken() + " ";
        }
        return opts;
    }

    /**
     * Report the application and tunnelling connections between this
     * network and its parent.
     */
    public final void updateConnections() {
        // Networks whose setup failed report no connections.
        if (finished)   // if went wrong - abort
            return;

        connectUnits(bridgesFound);
    }

    /**
     * Undertake a connectivity test for a pair of networks.
     *  A connection is reported in both directions when both sides pass
     *  all traffic or the paths match; otherwise each direction is
     *  reported on its own.
     * @param precheck If false, the bridge table of the alternative path is used.
     */
    private void connectUnits(
            boolean precheck) {
        // sourceUnit is only set by the bridge constructor, so the parent is non-null past this
        // point.
        if (sourceUnit == null)
            return;
        // get application paths
        int[] path = sourceUnit.getAddresses();
        // does it have an application link?
        boolean hasApp = sourceUnit.isTunnelActive();
        int[] pp = sourceUnit.copyAddresses();
        // The table array of the alternative path is shared, not copied.
        if (!precheck && alternative != null) {
            bridgeTable = alternative.bridgeTable;
        }
        CBusNetworkView src;
        if ((src=network.rootBridge) == null)
            return;
        int[] sPath = src.getAddresses();
        boolean tApp = src.isTunnelActive();
        int[] tp = src.copyAddresses();
        // filter by app connectivity, if present
        boolean connected = false;
        if (tApp && hasApp) {
            // both pass all traffic
            if (sPath[0] == 255 && path[0] == 255) {
                context.sendResponse(326,
                                     "Application Connect Found "+parent.getPathName()+
                                       " BOTH "+getPathName()+" ALL");
                connected = true;
            } else {
                // complete path match
                if (sPath[0] == path[0] &&
                    sPath[1] == path[1]) {
                    context.sendResponse(326,
                                         "Application Connect Found "+parent.getPathName()+
                                           " BOTH "+getPathName()+
                                           " "+formatPath(sPath));
                    connected = true;
                }
            }
        }

        // Without a two-way match, each side that has an application link is reported as its own
        // direction.
        if (!connected) {
            if (hasApp)
                context.sendResponse(326,
                                     "Application Connect Found "+parent.getPathName()+
                                       " TO "+getPathName()+
                                       " "+formatPath(path));
            if (tApp) {
                context.sendResponse(326,
                                     "Application Connect Found "+getPathName()+
                                       " TO "+parent.getPathName()+
                                       " "+formatPath(sPath));
            }
        }
        // check for tunnelling
        if (pp != null) {
            context.debug("parent path length: "+Integer.toString(pp.length));
            // Follows the parent path from this network; a tunnel is reported toward the parent.
            reportTunnel(pp, path, this, parent);
        }

        // bridge parent path?
        if (tp != null) {
            context.debug("parent path length: "+Integer.toString(tp.length));
            reportTunnel(tp, sPath, parent, this);
        }
    }

    /** Format network node integers to comma printable string. */
    private static String formatPath(
            int[] path) {
        // Needs at least two elements unless the first is 255.
        return path[0] == 255 ? "ALL" :
                Integer.toString(path[0])+", "+Integer.toString(path[1]);
    }

    /** Handler for network response. */
    @Override
    public final void onMessage(
            String message) {
        if (context != null)
            context.debug(message);
    }
    /** Get serial. */
    public final String getSerial() {
        return serial;
    }
    /** Set serial. */
    public final void setSerial(
            String value) {
        serial = value;
    }
    /** Get name. */
    private String getNetworkName() {
        return networkName;
    }
    /**
     * If this is the first network, the path is the specification.
     * Otherwise it is the parent's path followed by the bridge unit.
     */
    private String getPathName() {
        // For example, top-level path "p", parent NET1 and bridge unit 5 give "p/NET1-u5". Deeper
        // levels nest the same way.
        return parent == null ? networkPath :
        parent.getPathName()+"/"+parent.networkName+"-u"+Integer.toString(parentUnit);
    }
    /** Get parent. */
    private NetworkThread getParent() {
        return parent;
    }

    /**
     * Check for tunnelling, and report.
     * @param list The bridge path list, with each element in the list
     * being a unit address on each network.
     * @param path The source path in the bridge.
     * @param src Source network.
     * @param dst Destination network.
     */
    private void reportTunnel(
            int[] list,
            int[] path,
            NetworkThread src,
            NetworkThread dst
            ) {
        NetworkThread ns = null;
        NetworkThread n = src;
        // Each list element is a unit address (0 to 255) to hop through from the current network.
        // Any missing hop means no tunnel is reported.
        for (int i=0; i<list.length; i++) {
            int unit = list[i];
            if (n == null)
                return;
            n = n.findBridge(unit);
        }
        if (n == null)
            return;

        context.sendResponse(325,
                             "Tunnelling Found "+dst.getPathName()+
                               " TO "+n.getPathName()+
                               " "+formatPath(path));
    }

    /**
     * Find a bridge node in this level of the network.
     * @param unit The bridge's unit address on this network.
     */
    private NetworkThread findBridge(
            int unit) {
        // Alternative links are followed, so lookups use the first found path's table.
        if (alternative != null)
            return alternative.findBridge(unit);
        return bridgeTable[unit];
    }
    private NetworkThread[] getBridgeTable() {
        return bridgeTable;
    }

    /**
     * Test if the session has been aborted.
     * @return true if aborted.
     */
    private boolean isAborted() {
		// The session's stopped flag is polled between steps, so abort takes effect only at those
		// checks.
		if (context != null && context.stopped) {
			return true;
		}
		return false;
    }
};

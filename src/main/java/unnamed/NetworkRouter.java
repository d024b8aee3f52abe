/*
 * Routes a command packet as a response into the network reached through a network view.
 * routeCommand first finds the start network: the view's parent network, or for a bridge view the
 * parent network of the far network's bridge unit. A packet whose destination does not match the
 * view's first two addresses is dropped, unless the first address is 0xFF. With the tunnel active
 * and no addresses, the packet goes straight to the start network. With addresses, each one is
 * followed as a unit hop, and the network reached at the end receives the packet.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.net.CBusBridgeNetwork;

public final class NetworkRouter {
    public static void routeCommand(CBusNetworkView view, int destination, CBusCommandPacket cmd) {
        CBusNetwork network = null;
        // Only a far network that is a CBusBridgeNetwork with a bridge unit yields a start
        // network; anything else leaves network null, and the packet is dropped silently.
        if (view.isBridge()) {
            CBusNetwork n1 = view.getFarNetwork();
            if (n1 instanceof CBusBridgeNetwork) {
                CBusBridgeNetwork bn = (CBusBridgeNetwork) n1;
                CBusNetworkView view2 = bn.bridgeUnit;
                if (view2 != null) {
                    network = view2.getParentNetwork();
                }
            }
        }
        else {
            network = view.getParentNetwork();
        }

        if (network == null) {
            return;
        }

        int[] addr = view.getAddresses();
        // 0xFF in the first slot matches any destination; otherwise the destination must equal one
        // of the first two entries, e.g. addresses {12, 40} pass destination 40 and drop 41. When
        // the first entry is neither 0xFF nor the destination, the array must hold at least two
        // entries.
        if (addr[0] != 0xFF && addr[0] != destination && addr[1] != destination) {
            return;
        }
        if (view.isTunnelActive() && !view.hasAddresses()) {
            try {
                network.routeResponse(cmd, -1);
            }
            catch (Throwable t) {
                throw t;
            }
        }
        // Only the first getAddressCount entries of units are walked.
        int unitCount = view.getAddressCount();
        int[] units = view.copyAddresses();
        if (view.hasAddresses()) {
            CBusNetwork n1 = network;
            // Each hop looks up the next address as a unit of the current network and resolves the
            // next network the same way as the start network above. A unit that is not a view, or
            // a hop that yields no network, abandons routing without sending anything.
            for (int i = 0; i < unitCount; i++) {
                CBusNetwork n2 = null;
                CBusUnit unit = n1.getUnit(units[i]);
                if (!(unit instanceof CBusNetworkView)) {
                    return;
                }
                CBusNetworkView view2 = (CBusNetworkView) unit;
                if (view2.isBridge()) {
                    CBusNetwork n3 = view2.getFarNetwork();
                    if (n3 instanceof CBusBridgeNetwork) {
                        CBusBridgeNetwork bn = (CBusBridgeNetwork) n3;
                        CBusNetworkView view3 = bn.bridgeUnit;
                        if (view3 != null) {
                            n2 = view3.getParentNetwork();
                        }
                    }
                }
                else {
                    n2 = ((CBusNetworkView)unit).getParentNetwork();
                }
                if (n2 == null) {
                    return;
                }
                n1 = n2;
            }
            n1.routeResponse(cmd, -1);
        }
    }
}

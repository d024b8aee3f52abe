package unnamed;

import com.brinono.cgate.tag.PathDiscoverException;
import com.brinono.cgate.tag.model.Network;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An ordered path of up to 6 networks. The begin network is kept apart and is never added to the
 * list.
 */
public final class NetworkPath {
    // data members    
    public ArrayList networks        = new ArrayList();  // contains the network path
    public Network   endNetwork      = null;             // the end network we're aiming for
    public Network   beginNetwork    = null;             // the network the path starts from

    // ***********************************************************************
    // constructor methods    
    // ***********************************************************************
    public NetworkPath(Network fromNetwork, Network toNetwork) {
        beginNetwork = fromNetwork;
        endNetwork = toNetwork;
    }

    /**
     * Uses the given list directly rather than copying it.
     */
    private NetworkPath(Network fromNetwork, Network toNetwork, ArrayList list) {
        beginNetwork = fromNetwork;
        endNetwork = toNetwork;
        networks = list;
    }


    // ***********************************************************************
    // public methods    
    // ***********************************************************************
    public final int size() { return networks.size(); }

    /**
     * @return an array of OID strings of the complete network path
     * @throws PathDiscoverException if fails to build the network path
     */
    public final String[] getOidPath() throws PathDiscoverException {
        // An empty path is an error, and a single null entry fails the whole path.
        if (size() > 0) {
            String[] list = new String[size()];
            Network network;
            for (int n = 0; n < size(); n++) {
                network = (Network)networks.get(n);
                if (network != null)
                    list[n] = network.getOID();
                else
                    throw new PathDiscoverException("Bad network in path");
            }

            return list;
        } else
            throw new PathDiscoverException("Empty path");
    }

    /**
     * @return a multiple byte address for programming the interface with the
     * bridge addresses for the complete network path
     * @throws PathDiscoverException if fails to build the network path
     */
    public final String getAddressPath() throws PathDiscoverException {
        if (size() > 0) {
            String result = "";
            Network network;
            // Unlike getOidPath, null entries are skipped here.
            for (int n = 0; n < size(); n++) {
                network = (Network)networks.get(n);
                if (network != null) {
                    try {
                        // Each address is parsed as a decimal integer and written as one byte
                        // through toHexByte. A non-numeric address raises PathDiscoverException.
                        result += PendingCommand.toHexByte(Integer.parseInt(network.getAddress()));
                    } catch (Exception e) {
                        throw new PathDiscoverException("Bad network address in path");
                    }
                }
            }

            return result;
        } else
            throw new PathDiscoverException("Empty path");
    }

    /**
     * Adds a network to the path, unless the path is full, the network is the
     * begin network or it is already in the path
     * @return true if network added, otherwise false
     */
    public final boolean addNetwork(Network network) {
        // Entries are compared by identity (==), not equals.
        if (networks.size() >= 6)    return false;
        if (network == beginNetwork) return false;

        for (int n = 0; n < networks.size(); n++)
            if (network == networks.get(n))    return false;

        networks.add(network);
        return true;
    }

    /** @return a copy of this NetworkPath */
    public final NetworkPath copy() {
        // A shallow copy: the list is new, but it holds the same Network objects, so adding to the
        // copy leaves this path unchanged.
        NetworkPath copiedPath = new NetworkPath(beginNetwork, endNetwork);

        for (Iterator it = networks.iterator(); it.hasNext(); )
            copiedPath.networks.add(it.next());

        return copiedPath;
    }

    /** @return true if contains last network in the path */
    public final boolean containsEnd() {
        // Returns false for an empty path, whatever endNetwork is.
        if ((networks.size() > 0) && networks.contains(endNetwork))
            return true;
        else
            return false;
    }
}

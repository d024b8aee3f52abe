/*
 * Keeps CBusNetwork objects in a static Hashtable keyed by address. ensureNetworks creates the
 * table lazily on the first put, remove or get.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;

import java.util.Hashtable;

final public class NetworkRegistry
  {
    /**
     * Stays null until one of the private helpers runs, so code reading this public field directly
     * must allow for null.
     */
    public static Hashtable networks = null;
    private static void putNetwork(String address, CBusNetwork network)
    {
      ensureNetworks();
      networks.put(address, network);
    };
    private static void removeNetwork(String address)
    {
      ensureNetworks();
      networks.remove(address);
    };
    private static CBusNetwork getNetwork(String address)
    {
      ensureNetworks();
      return (CBusNetwork) networks.get(address);
    };
    private static void ensureNetworks()
    {
      if (networks == null)
        networks = new Hashtable();
    };
  };

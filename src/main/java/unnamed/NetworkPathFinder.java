/*
 * Finds routes between two networks in a tag project database with a depth-first search across
 * bridge and gateway units. addPath resolves both addresses to Network objects. discoverPaths then
 * follows each bridge or gateway unit in a network to the network found at that unit's address and
 * stores every path that reaches the end in paths. getPathAddresses and getPathSummary both pick
 * the shortest stored path. Repeated addPath calls add to the same list, so the best path is
 * chosen across all of them.
 */
package unnamed;

import com.brinono.cgate.tag.PathDiscoverException;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.model.Installation;
import com.brinono.cgate.tag.model.Network;
import com.brinono.cgate.tag.model.Project;
import com.brinono.cgate.tag.model.Unit;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public final class NetworkPathFinder
  {
  	/**
  	 * Set by the constructor; addPath throws TagAddressException when it is null.
  	 */
  	public TagModel database = null;
  	/**
  	 * Collects finished NetworkPath objects across all addPath calls; nothing here clears it.
  	 */
  	public ArrayList paths = new ArrayList();

  	public NetworkPathFinder(TagModel db) 
	  {
	  	database = db;
  	  };

  	public final void addPath(final String from, final String to)
  	  throws PathDiscoverException, TagAddressException
  	  {
  	  	if (database == null) throw new TagAddressException("bad project database");
  	  	Installation installation = database.installation;
  	  	if (installation == null) throw new TagAddressException("missing Installation in project database");
	  	Project project = installation.getProject();
	  	if (project == null) throw new TagAddressException("missing Project in project database");
        // findNetwork must find exactly one object for each address, or the search never starts.
        Network source = findNetwork(from);
        Network target = findNetwork(to);
        discoverPaths(source, new NetworkPath(source, target));
  	  };
  	  
    /**
     * For every qualifying unit, the path is copied before being extended, so sibling branches
     * never share one path object. A false result from addNetwork drops that branch.
     */
    private void discoverPaths(final Network start, final NetworkPath path)
      throws TagAddressException, PathDiscoverException 
      {
      	Enumeration e = start.enumerateUnit();
      	while (e.hasMoreElements()) 
          {
      		Unit potentialGateway = (Unit) e.nextElement();
      		if (isBridgeOrGate(potentialGateway))
              {
      			String address = potentialGateway.getAddress();
      			Network found = null;
                try
                  {
                    // Addresses that match no object or several objects are skipped. A
                    // PathDiscoverException for a non-network object is not caught and ends the
                    // whole search.
                    found = findNetwork(address);
                  } catch (TagAddressException ignore) { continue; };
      			
      			NetworkPath copy = path.copy();
      			boolean added = copy.addNetwork(found);
      			if (added) 
                  {
      				// A path that reaches the end is stored and not extended further. Any other
      				// path recurses from the newly found network.
      				if (copy.containsEnd()) paths.add(copy);
      				else discoverPaths(found, copy);
              	  };
              };
		  };
      };
      
    private Network findNetwork(String address)
      throws TagAddressException, PathDiscoverException
      {
        Vector v = database.findObjects(address);
      	// Zero matches and several matches raise the same exception.
      	if (v.size() != 1) throw new TagAddressException("No network found or not unique");
      	Object net = v.get(0);
      	if (!(net instanceof Network)) throw new PathDiscoverException("Not a network");
        return (Network) net;
      };

  	public final String [] getPathAddresses()
  	    throws PathDiscoverException 
        {
      	  NetworkPath bestPath = getBestPath();
      	  return bestPath.getOidPath();
        };

  	public final String  getPathSummary()
  	    throws PathDiscoverException 
        {
      	  NetworkPath bestPath = getBestPath();
      	  return bestPath.getAddressPath();
        };

      
	/**
	 * Matches types that start with "BRIDGE" or contain "GATE" anywhere. A null type counts as
	 * neither.
	 */
	private static boolean isBridgeOrGate(final Unit unit) 
  	  {
  	    String unitType = unit.getUnitType();
  	    if (unitType == null) return false;
  	    return (unitType.startsWith("BRIDGE") || unitType.indexOf("GATE") >= 0);
  	  };

    /**
     * Keeps the first path with the smallest size, because the strict comparison lets ties keep
     * the earlier path; sizes 3, 2, 2 pick the first size-2 path. Since bestSoFar starts at 99, a
     * path of size 99 or more is never chosen.
     */
    private NetworkPath getBestPath()
        throws PathDiscoverException
      {
        NetworkPath bestPath = null;
        int bestSoFar = 99;
      	for (int i = 0; i < paths.size(); i++)
          {
            NetworkPath next = (NetworkPath) paths.get(i);
            if (bestSoFar > next.size()) 
              {
                bestSoFar = next.size();
                bestPath = next;
              };
          };
        if (bestPath == null) throw new PathDiscoverException("No path found");
        return bestPath;
      };
  };

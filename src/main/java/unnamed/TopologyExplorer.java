/*
 * Coordinates a topology search across several interfaces. explore creates and starts a temporary
 * project and starts one NetworkThread per interface. Those threads may call createChild for the
 * networks they find, which adds and starts more threads on the shared explorers vector. explore
 * polls until every thread has stopped and none was added, then has each update its connections,
 * disconnects them all and removes the temporary project. assignAddress and nextId are
 * synchronized so ids and address lookups stay consistent when reached from several threads.
 */
package unnamed;

import com.brinono.cgate.cbus.topology.TopologyException;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A TopologyExplorer explores a network or networks, using one thread per
 * interface and starting child explorers for the networks found.
 */

public final class TopologyExplorer  {
	
	public Vector explorers= new Vector();
	public Project project= null;
	public CommandSession context;
	public int counter= 0;
	public boolean done;

	/**
	 * Explore all the interfaces in the set of strings.
	 * @param interfaces	The interfaces to explore.
	 * @param cam			The session the exploration is for.
	 * @param verify		Passed to each explorer thread.
	 * @throws TopologyException if cant seem to create temp project.
	 */
	
	public final void explore(String interfaces[], CommandSession cam, boolean verify) throws TopologyException {
		
		context= cam;
		
		// For all possible interfaces start a new thread.
		
		if (interfaces== null || interfaces.length < 1) {
			throw new TopologyException("No interfaces to explore");
		}
		
		try {
			// Create a temporary project in the server project space.
			project= ProjectManager.createTemporaryProject("topology");
			project.start();
		} catch (ProjectException ex) {
			throw new TopologyException("Can not create temporary project");
		}
		
		if (project == null) {
			throw new TopologyException("Can not create temporary project");
		}
		
		int length= interfaces.length;
		for (int i=0; i<length; i++) {
			int id= nextId();			
			NetworkThread thread= new NetworkThread(id,interfaces[i], cam,project,this, verify);
			// All initial threads are created before any starts, so the first set is complete
			// before children can be added.
			explorers.add(thread);
		}
		
		for (int i = 0; i < explorers.size(); i++) {
			NetworkThread object = (NetworkThread)explorers.get(i);
			object.startThread();			
		}
		
		boolean done= false;

		// Wait until no explorer is running and no new explorer was added.
		while (!done) {
			boolean notAlive= true;
			try {
				// Polls every 200 ms; an interrupt only shortens one wait.
				Thread.sleep(200);
			} catch (InterruptedException ex) {
			}
			
			int orignialSize= explorers.size();
			for (int i = 0; i < orignialSize; i++) {
				NetworkThread thread= (NetworkThread)explorers.get(i);
				notAlive &= !thread.running;				
			}
			// The size is read before and after the scan, so a child added while scanning forces
			// another round. For example, two stopped threads plus a third added mid-scan give
			// sizes 2 and 3, so polling continues.
			done= (notAlive & (orignialSize == explorers.size()));
		}
		
		// Update the connections of all explorers
		Enumeration enumeration = explorers.elements();
		while (enumeration.hasMoreElements()) {
			NetworkThread thread = (NetworkThread) enumeration.nextElement();
			// Connections are updated only after every thread has stopped and before any
			// disconnect, so each update runs against the final list of explorers.
			thread.updateConnections();
		}
		
		// Disconnect all nodes
		enumeration = explorers.elements();
		while (enumeration.hasMoreElements()) {
			NetworkThread thread = (NetworkThread) enumeration.nextElement();
			thread.disconnect();
		}
		
		try {
			// Remove from server
			ProjectManager.stopProject(project.name);
			// Failure to stop or remove the temporary project is ignored.
			ProjectManager.removeProject(project.name);
		} catch (ProjectException ex) {
		}
		
	}
	
	/**
	 * Create a new child explorer to traverse a tree of networks from this thread.
	 * @param parent	A NetworkThread.
	 * @param child		A CBusNetworkView obtained from the parent.
	 * @return	The new explorer.
	 */
	
	public final NetworkThread createChild(NetworkThread parent, CBusNetworkView child) {
		int id= nextId();
		NetworkThread thread= new NetworkThread(id,parent,project,context,child.getSettings().getNetworkAddress(),child,this);
		explorers.add(thread);
		thread.startThread();
		return thread;
	}

	/**
	 * Record the address of an explorer and find another explorer with the same address.
	 * @param child			The explorer to record the address on.
	 * @param parentAddress	The address.
	 * @return	The explorer already having that address, or null.
	 */
	
	public synchronized final NetworkThread assignAddress(NetworkThread child, String parentAddress) {
		
		Enumeration enumeration = explorers.elements();
		while (enumeration.hasMoreElements()) {
			final NetworkThread trial= (NetworkThread) enumeration.nextElement();
			String parentAddress2= trial.serial;
			// The first explorer whose serial equals the address is returned, which may be child
			// itself if it is already listed with that serial; either way child's serial is set to
			// the address.
			if (parentAddress2 != null && parentAddress != null && parentAddress2.equals(parentAddress)) {
				child.serial= parentAddress;
				return trial;
			}
			
		}
		
		child.serial= parentAddress;
		return null;
	}

	private synchronized int nextId() {
		// Ids count up from 0 in creation order, across initial and child explorers alike.
		return counter++;
	}
}

package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Maintains a list of pending memory operations of different types. Similar to the 'View' construct in 
 * databases, this is a collection of differing requests, maintain as a single collection. 
 */
public final class PropertyList {
	public Vector items = new Vector();
	
	/**
	 * Adds a new request, replacing any existing requests
	 */
	public final void addOrReplace(MemoryRequest request) {
		MemoryRequest oldRqt;
		// Requests are keyed by (type, address). A replaced request moves to the end of the list,
		// so its old position is lost.
		oldRqt = find(request.type, request.address);
		if (oldRqt != null) {
			items.remove(oldRqt);
			items.add(request);
		} else {
			items.add(request);
		}
	}
	
	/**
	 * A linear search that returns the first match, or null if none matches.
	 */
	public final MemoryRequest find(int type, int address) {
		Enumeration e;
		MemoryRequest current;
		e = items.elements();
		while (e.hasMoreElements()) {
			current = (MemoryRequest)e.nextElement();
			if ((type == current.type) && (address == current.address)) {
				return current;
			}
		}
		return null;
	}
	
	/** Get enumeration of elements */
	public final Enumeration elements() {
		return items.elements();
	}

	/** For Logging purposes */
	@Override
	public final String toString() {
		String result = "";
		MemoryRequest current;
		Enumeration e = items.elements();
		while(e.hasMoreElements()) {
			current = (MemoryRequest)e.nextElement();
			// Type 1 is tagged "m" and every other type "i". Address and data are unpadded hex, so
			// address 255 prints as "ff".
			result += (" :" + ((current.type == 1) ? "m:" : "i:") + Integer.toString(current.address, 16) + ":");
			if (current.data != null) {
				for (int n = 0; n < current.data.length; n++) {
					result += Integer.toString(current.data[n], 16);
					if ((n + 1)  != current.data.length) {
						result += ",";
					}
				}
			}
		}
		return result;
	}
}

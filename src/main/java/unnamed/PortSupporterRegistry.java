/*
 * Keeps one process-wide set of port supporters. getInstance creates the single instance lazily.
 * addEmbeddedSupporter builds a supporter from a class through its no-argument constructor and
 * stores it both in a name table and in an ordered list. Lookups go by name, or return the whole
 * list.
 */
package unnamed;

import com.brinono.portpower.common.PortPluginException;
import com.brinono.portpower.plugin.javaxcomm.PortSupporterJavaxComm;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The port supporters built into the program, each known by a name.
 */
public final class PortSupporterRegistry
{
	private static PortSupporterRegistry instance = null;

	// the supporters in the order they were added, and the same by name
	public Vector supporters = new Vector();
	private Hashtable supportersByName = new Hashtable();

	/**
	 * Whether plugin libraries are looked for; they are not.
	 */
	public boolean enabled = false;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static synchronized PortSupporterRegistry getInstance()
	{
		// getInstance is synchronized, so threads that call it at the same moment still see one
		// instance.
		if (instance == null)
			instance = new PortSupporterRegistry();
		return instance;
	}

	/**
	 * Create a supporter of the given class and add it under the given name.
	 */
	public final synchronized void addEmbeddedSupporter(Class supporterClass, String name)
		throws PortPluginException
	{
		PortSupporterJavaxComm supporter;
		try
		{
			// A failure to construct the class, or a class that is not a PortSupporterJavaxComm,
			// becomes a PortPluginException naming the class.
			supporter = (PortSupporterJavaxComm) supporterClass.getDeclaredConstructor().newInstance();
		} catch (Exception e)
		{
			throw new PortPluginException("Can't create port supporter " + supporterClass.getName() + ": " + e);
		}
		// Re-adding a name replaces the old supporter: put returns the previous one, which is
		// removed from the list, and the new one goes to the end. For a new name, put returns null
		// and removeElement finds nothing to remove.
		supporters.removeElement(supportersByName.put(name, supporter));
		supporters.addElement(supporter);
	}

	/**
	 * The supporter added under the given name, or null.
	 */
	public final synchronized PortSupporterJavaxComm getSupporter(String name)
		throws PortPluginException
	{
		return (PortSupporterJavaxComm) supportersByName.get(name);
	}

	public final Collection getEmbeddedSupporters()
		throws PortPluginException
	{
		// Returns the live Vector rather than a copy, so supporters added later show up through
		// it.
		return supporters;
	}
}

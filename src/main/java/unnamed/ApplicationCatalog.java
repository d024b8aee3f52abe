/*
 * Loads the application catalog lazily and answers three kinds of lookup: address-range searches,
 * the list of default addresses, and reflective construction of an application handler. Every
 * public method goes through getEntries, which loads the catalog once under the class lock.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusApplicationsException;
import com.brinono.cgate.cbus.core.CBusNetwork;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The application catalog: which application class serves which application address. It is
 * read once from the catalog file (see ApplicationCatalog2).
 */
public final class ApplicationCatalog
{
	public static Vector entries = null;

	/** Loads the catalog on first use. A catalog that can not be read is logged and left empty. */
	private static synchronized Vector getEntries()
	{
		if (entries == null)
		{
			try
			{
				entries = new ApplicationCatalog2().loadApplications();
			}
			catch (CBusApplicationsException e)
			{
				Log.logEvent(2, 945, null, e.getMessage());
				// A failed load stores an empty Vector, so the catalog is not read again and later
				// lookups find nothing.
				entries = new Vector();
			}
		}
		return entries;
	}

	/** The catalog entry whose address range holds address, or null */
	public static PluginInfo findByNumber(int address)
	{
		for (Enumeration e = getEntries().elements(); e.hasMoreElements();)
		{
			PluginInfo info = (PluginInfo)e.nextElement();
			// Both bounds are inclusive and come from id and minArgs; when ranges overlap, the
			// first entry in catalog order wins.
			if (address >= info.id && address <= info.minArgs)
				return info;
		}
		return null;
	}

	/** The default address of every catalog entry: the applications a network starts with */
	public static int[] getActiveCodes()
	{
		Vector v = getEntries();
		int[] codes = new int[v.size()];
		for (int i = 0; i < codes.length; i++)
			codes[i] = ((PluginInfo)v.elementAt(i)).defaultAddress;
		return codes;
	}

	/**
	 * Creates the application object for address on network from the class the catalog names.
	 * @return null when no entry holds the address or the class can not be made
	 */
	public static ApplicationHandler2 createApplication(CBusNetwork network, int address)
	{
		PluginInfo info = findByNumber(address);
		if (info == null)
			return null;
		try
		{
			// The class named by help must have a public constructor taking (CBusNetwork, int,
			// String, String), which receives the network, the address, and the entry's name and
			// syntax. Any failure, including a missing class or a class of the wrong type, is
			// logged and gives null.
			return (ApplicationHandler2)Class.forName(info.help)
				.getConstructor(CBusNetwork.class, int.class, String.class, String.class)
				.newInstance(network, address, info.name, info.syntax);
		}
		catch (Exception e)
		{
			Log.logEvent(2, 945, network.settings, "Unable to create application " + info.name + ": " + e);
			return null;
		}
	}
}

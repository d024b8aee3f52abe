/*
 * Sets up a javax.comm port supporter once per process through getInstance. The constructor
 * registers PortSupporterJavaxComm in the PortSupporterRegistry under the name "javaxcomm", then
 * loadSupporter looks it up into the supporter field. getDebugStrings reports the registry's
 * supporters, whether plugin libraries are enabled, and which supporter was selected.
 */
package unnamed;

import com.brinono.cgate.debug.DebugStrings;
import com.brinono.portpower.common.PortPluginException;
import com.brinono.portpower.plugin.javaxcomm.PortSupporterJavaxComm;

import java.util.Iterator;

/**
 * Class to initialize javax.comm library
 */
public final class PortPowerSupport
implements HasDebugStrings
{
	public PortPowerSupport() 
	{
		try 
		{
			PortSupporterRegistry registry = PortSupporterRegistry.getInstance();
			registry.addEmbeddedSupporter(PortSupporterJavaxComm.class, PORT_SUPPORTER_NAME);
			// Runs after registration so the lookup can find the supporter just added.
			loadSupporter();

		} catch (PortPluginException e)
		{
			// The failure is only logged; the instance is still created, with supporter left null.
			Log.logEvent(9, 999, null, "FAILURE creating port library: " + e.getMessage());
		}
	}
	
	private static PortPowerSupport instance = null;
	public static PortPowerSupport getInstance()
	{
		// Creates the instance on first call; later calls return that same object, even if its
		// setup failed.
		if(instance == null)
		{
			instance = new PortPowerSupport();
		}
		
		return instance;
	}

	public final void loadSupporter()
		throws PortPluginException
	{
		supporter = PortSupporterRegistry.getInstance().getSupporter(PORT_SUPPORTER_NAME);
		// A missing supporter is logged rather than thrown, so getSupporter then returns null.
		if (supporter == null)
		{
			Log.logEvent(9, 999, null, "Supporter not found : " + PORT_SUPPORTER_NAME);
		}
	}
	
	// constants
	public final static String PORT_SUPPORTER_NAME = "javaxcomm";

	// members
	public PortSupporterJavaxComm supporter = null;
	
	/**
	 * Get the PortSupporterJavaxComm created by this class
	 */
	public final PortSupporterJavaxComm getSupporter()
	{
		return this.supporter;
	}

	public final DebugStrings getDebugStrings()
	{
		DebugStrings strings = new DebugStrings();
		
		try 
		{
		    Iterator supporters;
		    
			supporters = PortSupporterRegistry.getInstance().supporters.iterator(); 
			while (supporters.hasNext())
			{
				// Each entry is cast to PortSupporterJavaxComm, so any other kind of supporter in
				// the list throws ClassCastException.
				PortSupporterJavaxComm supporter = (PortSupporterJavaxComm) supporters.next();
				strings.add("[PortPowerCoach] embedded library : " + supporter.getClass().getName());
			}
			
			if (PortSupporterRegistry.getInstance().enabled != false)
			{
				strings.add("[PortPowerCoach] plugin libraries are enabled");
				
				supporters = PortSupporterRegistry.getInstance().getEmbeddedSupporters().iterator();
				while (supporters.hasNext())
				{
					PortSupporterJavaxComm supporter = (PortSupporterJavaxComm) supporters.next();
					strings.add("[PortPowerCoach] plugin library : " + supporter.getClass().getName());
				}
			}
			else
			{
				strings.add("[PortPowerCoach] plugin libraries are not enabled");
			}
		} 
		catch (PortPluginException e) 
		{
			Log.logEvent(9, 999, null, "FAILURE listing plugins: " + e.getMessage());
		}
		
		String message = "<none>";
		if (supporter != null)
		{
			message = supporter.getClass().getName();
		}
		
		strings.add("[PortPowerCoach] selected library : " + message);
	
		return strings;
	}
}

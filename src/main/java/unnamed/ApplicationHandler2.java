/*
 * Base for application handlers on a CBus network: it stores a short name and a numeric address,
 * and every hook returns a neutral default so a subclass overrides only what it supports. The
 * lifecycle hooks (initialize, sync, markFailed, onPowerUp, close) either report success or do
 * nothing. The lookups (getItem, getStatus, getGroup) return null, and the address parsing methods
 * reject every address with AddressParseException. Incoming responses enter through
 * dispatchResponse, which hands them to the overridable handleResponse and logs any response the
 * subclass declines.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodNotFoundException;

import java.util.StringTokenizer;

/** Base class for CBus applications
 */
public class ApplicationHandler2 extends CBusObject
{
	//-------------------------------------------------------------------------
	//------------------------ properties & accessible attributes -------------
	public String name2;

	//-------------------------------------------------------------------------
	//------------------------ public interface -------------------------------
	/** Constructor
	 * @param network The network this application belongs to
	 * @param address The application address of this application handler
	 * @param shortName The short name of this object
	 * @param description The description of this application
	 */
	public ApplicationHandler2(CBusNetwork network, int address, String shortName, String description)
	{
		// The address and network go to the superclass first; the inherited settings object is
		// used only after that call returns.
		super(address, network);
		// The name is kept in the inherited field that getShortName returns.
		this.shortName = shortName;
		settings.setNumericName(address, network, false);
	}
	
	/** Synchronise the application's state with the network
	 * @return true if the sync succeeded
	 */
	public boolean sync()
	{
		// The default reports success without touching the network, so a subclass with nothing to
		// synchronise need not override it.
		return true;
	}

	/** Called once after the application is created at network start
	 */
	public boolean initialize()
	{
		// The base class has nothing to set up, so it reports success.
		return true;
	}
	
	/** Called to allow the application to perform shutdown actions.
	 */
	public void close()
	{
	}
	
	/** Called when the network sync failed
	 */
	public void markFailed()
	{ 
	}
	
	/** Network power-up handler
	 */
	public void onPowerUp()
	{
	}

	/** Get an application handler reference for the given item
	 * @param inId The id of the item to resolve
	 * @return The handler of this object item, or null if no
	 *        item found
	 */
	public ApplicationHandler getItem(int inId)
	{
		// Applications without addressable items resolve every id to null.
		return null;
	}
	
	/** Get the current status of the object
	 * @param inData Keyword which indicates the type of status being 
	 * requested
	 */
	public Group2 getStatus(int inData)
	{
		// by default, no status is available
		return null;
	}

	/** Get a group, creating it if needed
	 * @param inId The group address
	 * @param inRange The initial level state of a new group
	 */
	public Group2 getGroup(int inId, int inRange)	
	{ 
		// No groups exist by default, so neither the id nor the initial level is used and nothing
		// is created.
		return null; 
	}

	/** Get the default priority for this application
	 */
	public static int getDefaultPriority()
	{
		return 0;
	}
	
	/** Get the comma separated addresses of the items of this application */
	public String getGroupList()
	{
		// An empty string stands for no items, so a caller that splits it on commas finds no
		// addresses.
		return "";
	}
	
	/** Get the number of groups in this application
	 */
	public int groupCount()
	{
		return getDefaultPriority();
	}

	/** Load hook, does nothing by default */
	public static void onLoad()
	{
	}

	/** Raise the standard exception for lack of support within
	 * asynchronous calls
	 */
	public static void rampAll() 
		throws MethodException
	{
		// MethodNotFoundException is thrown, so callers get the same exception type as for a
		// method that does not exist.
		throw new 
			MethodNotFoundException("Not supported for this application");
	}

	/** Provides default handling for responses, logging those not handled
	 */
	public final boolean dispatchResponse(
		String inResponse, 
		int inCode,
		CommandContext2 inContexts[])
	{
		// This stays true whatever handleResponse returns; only the logging depends on the
		// subclass.
		boolean result = true;
		// A false result means the subclass did not recognise the line, so the raw response is
		// appended to the logged event against this application's settings.
		if (handleResponse(inResponse,
			inCode,
			inContexts) == false)
		{
			// unsolicited response not handled, log it
			Log.logEvent(
				4,
				824, 
				settings, 
				"unknown cbus response: " + inResponse);
		}
		return result;	
	}

	/** Handle a response
	 * @return true if the response was handled
	 */
	public boolean handleResponse(
		String inResponseLine, 
		int inResponseCode,
		CommandContext2[] inContexts)
	{
		// default behaviour is not to handle data
		return false;
	}
	
	/** Handle an address within the tree
	 */
	public void handleAddress(
		String inFirstAddress,
		ParsedArgs inCurrentNodeList,
		boolean inTerminated,
		String inRemainder)
		throws AddressParseException
	{
		// Any address below this application is rejected unless a subclass overrides this method
		// to expose nodes.
		throw new AddressParseException("Address not supported by application");
	}
	
	/** Handle a start/end pair of application address nodes
	 * @param inFirstAddress The first address in the pair
	 * @param inSecondAddress The second address in the pair
	 * @param inCurrentNodeList The current list of objects processed in the address
	 * @param inTerminated Indicates whether address has been terminated
	 */
	public void handleAddressPair(
		String inFirstAddress,
		String inSecondAddress,
		ParsedArgs inCurrentNodeList,
		boolean inTerminated)
		throws AddressParseException
	{
		// Address ranges are rejected in the same way unless overridden.
		throw new AddressParseException("Address not supported by application");
	}
	
	/** Handle a start/end pair of application address nodes with a command line
	 * @param inFirstAddress The first address in the pair
	 * @param inSecondAddress The second address in the pair
	 * @param inCommandLine The remaining command line
	 * @param inCurrentNodeObjects The current list of objects processed in the address
	 * @param inTerminate Indicates whether address has been terminated
	 */
	public void handleAddressCommand(
		String inFirstAddress,
		String inSecondAddress,
		StringTokenizer inCommandLine,
		ParsedArgs inCurrentNodeObjects,
		boolean inTerminate)		
		throws AddressParseException
	{
		// Commands on an address range are rejected without reading any tokens from the command
		// line.
		throw new AddressParseException("Address not supported by application");
	}

	/** Indicates whether this is the 
	 * currently active application with its parent
	 */
	public final boolean isActive()
	{
		// Without a network the handler cannot be the default application, so the answer is false.
		if (network != null)
		{
			// This is an identity comparison, so only this exact instance counts as active, not an
			// equal one.
			if (network.getDefaultApplication(false) == this)
			{
				return true;
			}
			return false;
		}
		return false;
	}

	/** Return the short name of this application/object
	 */
	@Override
	public final String getShortName()
	{
		return shortName;
	}

	/** Get the timeout for this application
	 */
	public int getTimeout()
	{
		// Zero is the base timeout, and subclasses override this method to supply their own.
		return 0;
	}

	/** Determine whether this object is persistent
	 */
	public static boolean isPersistent()
	{
		// Because the method is static, subclasses cannot override it, and every caller gets
		// false.
		return false;
	}

	/** Handle an event
	 */
	public void handleEvent(
		String inEvent, 
		CommandContext2 inContext)
	{
	}
}

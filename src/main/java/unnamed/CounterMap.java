package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class CounterMap 
{
	public Hashtable counters = new Hashtable(); 
	
	public CounterMap()
	{	super();
	}
	
	/** Increment a numerical counter associated with a String
		key item. If the Key-object is not yet registered, 
		create the key. Update is done under the protection 
		of a synch.
		@param key the map key (as in "key=value") to identify
		the item to be updated
		*/
	public final synchronized void increment(String key)
	{	Long curval = null;
		
		// The first increment stores 1; later increments replace the Long with one higher.
		if ((curval = (Long) this.counters.get(key)) != null)
		{
			Long newval = new Long(curval.longValue() + 1);
			this.counters.put(key, newval);
		} else
		{	
			Long newval = new Long(1);
			this.counters.put(key, newval);
		}
	}
	
	/** Return the current count associated with a given key,
		creating it with a count of zero if it is missing
		@return the current count as a string
		*/ 
	private String getCount(String key)
	{	Object val = this.counters.get(key);
		Long lgval;
		
		// A missing key is stored with count 0, so this read adds the entry to the map.
		if (val == null)
		{	// create it
			lgval = new Long(0);
			this.counters.put(key, lgval);
		}
		return ((Long)this.counters.get(key)).toString();
	}
	
	/** Return all the counter items as a string of ":name=value" items
		@return the list of counts 
		*/
	public final String dump()
	{	String list = "";
		// Produces ":key=count" items, for example ":a=2:b=1". The order is the Hashtable's
		// enumeration order, not insertion order.
		Enumeration keys = this.counters.keys();
		String key = null;
		
		while (keys.hasMoreElements())
		{	key = (String)	keys.nextElement();
			list += ":" + key + "=" + this.getCount(key);
		}
		return list;
	}
	
	/** Reset one counter value 
		@param key the key whose count is to be reset
		*/
	private synchronized void reset(String key)
	{	
		// Stores 0 rather than removing the key, so dump still lists it as "=0".
		Long newval = new Long(0);
		this.counters.put(key, newval);
	}
}

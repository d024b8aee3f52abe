/*
 * Pairs a label with a weak reference to an ObjectLock and records the time of its last use, which
 * touch() refreshes.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class CacheEntry
{
	public String name;
	public String label;


	public WeakReference ref;
	public long lastAccess = 0;



	public CacheEntry(String n, String l, WeakReference ref)
	{
		label = l;

		this.ref = ref;
		lastAccess = System.currentTimeMillis();
	}

	public final void touch()
	{
		lastAccess = System.currentTimeMillis();
	}


	public final long getLastAccess()
	{
		return lastAccess;
	}


	public final String getLabel()
	{
		return label;
	}

	/**
	 * Yields null once the referent has been garbage collected.
	 */
	public final ObjectLock getTarget()
	{
		return (ObjectLock)ref.get();
	}
}

package unnamed;

import java.lang.ref.WeakReference;

public class ObjectLock
{
	/**
	 * Weak reference, so a holder that becomes unreachable without unlocking releases the lock.
	 */
	public WeakReference lockObject;
	public Object lockSyncObject = new Object();

	// Returns null when the lock was taken, otherwise the description of the current holder.
	public String lock(Object o)
	{
		// Collects first so that holders already unreachable are more likely cleared before the
		// check. gc is only a request.
		Runtime.getRuntime().gc();
		synchronized(lockSyncObject)
		{
			String ret = null;
			if (lockObject == null || lockObject.get() == null)
			{
				lockObject = new WeakReference(o);
			}
			else
			{
				ret = lockObject.get().toString();
			}
			return ret;
		}
	}

	public synchronized boolean unlock(Object o)
	{
		synchronized(lockSyncObject)
		{
			// Only the current holder, compared by identity, can unlock.
			if (lockObject != null && lockObject.get() == o)
			{
				lockObject = null;
				return true;
			}
			return false;
		}
	}
}

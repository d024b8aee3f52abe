package unnamed;

import com.brinono.cgate.cbus.pp.PPException;

import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Static methods to manage long-held object locks.
 * This class provides access to objects that can be locked across command sessions,
 * and/or long periods of time.
 */
public final class LockManager implements Runnable
{
    /** Lock table with synchronized access */
    public static Hashtable lockTable = new Hashtable();

    /** Thread monitoring unused locks */
    public static Thread cleanupThread = null;

    /**
     * Map a lock name to an object lock.
     * The object is resolved and locked, and the lock is mapped to a
     * unique name, for later retrieval from the lock pool. Fails if the
     * name is already in use.
     */
    public static synchronized boolean lockName(String name, String path, String commandSession)
    {
        // bail if no name
        if (name==null)
            return false;

        // resolve the object to be locked
        Object objectLock = null;

        try
        {
            // A resolution error and a null result both fail without locking anything.
            objectLock = UnitMemoryImage.resolveAddress(path, commandSession);
        }
        catch (PPException e)
        {
            return false;
        }

        // fail if no such lock object found
        if (objectLock==null)
            return false;

        // fail if lock name already used
        if (lockTable.containsKey(name))
            return false;

        // fail if the object cannot be locked
        if (!(objectLock instanceof ObjectLock))
        {
            return false;
        }

        // create the new lock, with a weak reference to the object we're pointing to
        CacheEntry newLockRef = new CacheEntry(name, commandSession, new WeakReference(objectLock));

        // The name is checked before any locking, and the table entry is added only after lock()
        // succeeds, so a refused lock leaves no name behind. The entry holds the object through a
        // WeakReference, so the lock table alone does not keep the object reachable.
        ObjectLock lf = (ObjectLock)objectLock;

        // perform lock on the registered object
        Object previous = lf.lock(newLockRef);

        // fail if lock failed
        if (previous!=null)
        {
            // A non-null result from lock() is taken as refusal, and the new entry is dropped.
            return false;
        }

        // ...all went OK, so add the name to our hashtable
        lockTable.put(name,newLockRef);

        // start the cleanup thread if not already running
        if (cleanupThread==null)
        {
            // Started once, on the first successful lock, and never replaced in this class.
            // Because the method is static synchronized, two callers cannot both start it.
            cleanupThread = new Thread(new LockManager(),"PPLockManager");

            // start the cleanup thread
            cleanupThread.start();
        }

        // we succeeded
        return true;
    }

    /**
     * Release the mapping of the lock name and unlock the target object.
     */
    public static synchronized boolean unlockName(String lockName)
    {
        // bail if no name
        if (lockName==null)
            return false;

        // unlock() runs before the name is removed. If getTarget returns null the call fails, and
        // the name stays in the table until the idle sweep drops it.
        CacheEntry ref = null;
        ObjectLock objectLock = null;

        // get the ref from the lock table; fail if not found
        if ((ref = (CacheEntry)lockTable.get(lockName))==null)
            return false;

        // get its ObjectLock implementation; fail if not found
        if ((objectLock = ref.getTarget())==null)
            return false;

        // call unlock() on the lock object itself!
        objectLock.unlock(ref);

        // now it's OK to remove the reference to this lock (i.e., the name)
        lockTable.remove(lockName);

        return true;
    }

    /**
     * Update the 'last access' field of the named lock, to prevent it from
     * being released.
     */
    public static synchronized boolean touchLock(String name)
    {
        // bail if no name
        if (name==null)
            return false;

        CacheEntry t = null;

        // get the ref from the lock table; fail if not found
        if ((t=(CacheEntry)lockTable.get(name))!=null)
        {
            // Resets the idle time checked by run(); a lock not touched for more than 15 minutes
            // is dropped from the table.
            t.touch();
            return true;
        }
        return false;
    }

    /**
     * Update the 'last access' field of the named lock, as touchLock does, but
     * fail when no such lock is held.
     */
    public static synchronized void lockAndTouch(String name) throws PPException
    {
        if (!touchLock(name))
            throw new PPException("Not locked: " + name);
    }

    /**
     * Find and cancel a lock held on the object at the given address.
     * This allows other sessions to unlock object locks previously used by an abandoned session.
     */
    public static boolean cancelLocksFor(CommandContext info, String name)
    {
        // Stops at the first lock whose target is the same object instance. An address that fails
        // to resolve or resolves to something that is not an ObjectLock returns false.
        Object entry = null;
        CacheEntry cacheRef = null;

        // find the given object
        String defaultNetwork = info.getDefaultTarget();
        try
        {
            entry = UnitMemoryImage.resolveAddress(defaultNetwork, name);
        }
        catch (PPException e)
        {
            return false;
        }

        // check each lock held
        Enumeration e = lockTable.keys();
        while  (e.hasMoreElements())
        {
           String lockName = (String)e.nextElement();

           // get the cache entry associated with this name, and its target
           cacheRef = (CacheEntry)lockTable.get(lockName);
           if (cacheRef!=null)
           {
                // get the ObjectLock
               ObjectLock locked = cacheRef.getTarget();

               if (entry instanceof ObjectLock)
               {
                   // Removing the current key during the enumeration is acceptable because the
                   // method returns right after.
                   if ((ObjectLock)entry == locked)
                   {
                       // found a lock on the given object; unlock it
                       locked.unlock(cacheRef);

                       // and make sure the name is removed from the lock table
                       lockTable.remove(lockName);
                       Log.logEvent(5, 813, null,
                                    "Lock cancelled name="+lockName+
                                    " network="+"//"+defaultNetwork+"/"+name+
                                    " command_session="+info.label);
                       return true;
                   }
               }
           }
        }

        return false;
    }

    /**
     * Return information about the command that locked the named object
     */
    public static String getLockDetail(String name)
    {
        // return null if name for lock was not given
        if (name==null)
            return null;

        // get cache reference matching the given lock name
        CacheEntry ref = null;

        if ((ref=(CacheEntry)lockTable.get(name))!=null)
        {
            return ref.label;
        }

        return null;
    }

    /**
     * Check for locks not accessed for a while, and remove them from the list.
     */
    public final void run()
    {
        // Runs for the life of the process; an interrupt only cuts one wait short.
        while (true)
        {
            try
            {
                // check for expired locks every minute
                Thread.sleep(1000*60);
            }
            catch (InterruptedException ie)
            {

            }


            // across the entire lock table...
            long now = System.currentTimeMillis();

            Enumeration e = lockTable.keys();
            while  (e.hasMoreElements())
            {
               String lockName = (String)e.nextElement();

               // get the cache entry associated with this name
               CacheEntry cacheRef = (CacheEntry)lockTable.get(lockName);
               if (cacheRef==null)
                   continue;
               // lastAccess is compared, in milliseconds, against one time taken before the pass
               // starts.
               long difference = now-cacheRef.lastAccess;
               // 15*60*1000 is 900,000 ms. The sweep runs about every 60,000 ms, so an idle name
               // is dropped between 15 and 16 minutes after its last access.
               if (difference>(15*60*1000))     // idle for more than 15 minutes
               {
                    // remove this lock from the lock table
                    lockTable.remove(lockName);
               }
            }
        }
    }
}

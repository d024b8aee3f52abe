package unnamed;

import java.util.Hashtable;
import java.util.Random;

/**
 *  <b>SessionRegistry </b>
 *  <br>Registry of programming sessions, keyed by session name.
 */
public final class SessionRegistry
{
    /**
     * Shared by all callers. register, createTemporary and unregister synchronize on the class;
     * the reads do not.
     */
    static public Hashtable sessions = new Hashtable();  
    
    public synchronized static boolean register (String iName, 
        String iAddress, String iLock)
    {
        if (!Strings.isNotEmpty(iName))
            return(false);

        // The name checks come before touchLock, so a rejected name never takes the unit lock.
        if (sessions.containsKey(iName)) 
            return(false);

        // Lock the unit - fail if unit address is locked 
        if (!LockManager.touchLock(iAddress))
            return(false);

        UnitMemoryImage mn = new UnitMemoryImage(iName, iAddress, iLock);
        sessions.put (iName, mn);
        return(true);
    }

    public synchronized static UnitMemoryImage createTemporary (String iAddress, 
        String iLock)
    {
        UnitMemoryImage mn = null;
        
        // Lock the unit - fail if unit address is locked 
        if (!LockManager.touchLock(iAddress))
            return(null);

        boolean synced = false;
        Random radm = new Random();
        
        // pick an unused temporary session name
        while (!synced)
        {
            // Draws random names until one is unused. The lock is taken before this loop, so a
            // session is always created once the lock succeeds.
            String name = "temp"+Integer.toString(Math.abs(radm.nextInt()));
            if (!sessions.containsKey(name)) 
            {
                mn = new UnitMemoryImage(name, iAddress, iLock);
                sessions.put (name, mn);
                synced = true;
            }
        }
        return(mn);
    }

    public synchronized static boolean unregister (String iName)
    {
        Object o;

        if (!Strings.isNotEmpty(iName))
            return(false);

        // Fail if name references a null entry
        if ((o = sessions.remove(iName)) == null)
            return(false);
        return(true);
    }

    /**
     * Returns the live table itself, so callers see later changes.
     */
    public static Hashtable getSessions()
    { return (sessions); }
    
    public static UnitMemoryImage getSession (String iName)
    { 
        // Hashtable.get throws on a null key, so null is answered here instead.
        if (iName == null)
            return (null);
        
        return ((UnitMemoryImage)sessions.get(iName));
    }
}

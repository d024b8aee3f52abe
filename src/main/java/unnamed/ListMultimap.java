package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Simple mapping of string keys to lists of entries.
 */
public final class ListMultimap
{

    /**
     * Keys are the exact strings given. Only findEntries compares keys without regard to case.
     */
    public HashMap listsByKey = new HashMap();

    /*
    * Add an entry to the list for a key.
    * @param key The key under which the entry is placed.
    * @param entry The entry to be added.
    */
    public final synchronized boolean addEntry(String key, Object entry)
    {
        // check not null params
        if (key==null || entry==null)
            return false;

        // create list for key if not already existing
        List lists = (List)listsByKey.get(key);
        // A null key or entry returns false. An entry already in the list, by equals, is not added
        // again, but the call still returns true.
        if (lists==null)
        {
            lists = new ArrayList();
            lists.add(entry);
            listsByKey.put(key, lists);
        }
        else if (!lists.contains(entry))
        {
            lists.add(entry);
        }

        return true;
    }

    /**
     * removeEntry
     *
     * Remove an entry from the list for a key.
     *
     * @param key The key under which the entry is placed.
     * @param entry The entry to be removed.
     */
    public final synchronized boolean removeEntry(String key, Object entry)
    {
        // check not null params
        if (key==null || entry==null)
            return false;

        // get the list for the key
        List lists = (List)listsByKey.get(key);
        // An unknown key returns false. A known key returns true even when the entry was not in
        // its list.
        if (lists==null)
        {
            return false;
        }

        // remove the given entry if it's in the list
        while(lists.remove(entry));

        // Every equal copy is removed. An emptied list stays under its key, so getEntries then
        // returns an empty array instead of null.
        return true;
    }

    /**
     * getEntries
     *
     * Return all entries stored under a key.
     *
     * @param key The key whose entries are returned
     *
     * @return An array of the entries for this key, or null if none.
     */
    public final synchronized Object[] getEntries(String key)
    {
        if (key==null)
            return null;

        // get list of entries for given key value
        List list = (List)listsByKey.get(key);
        // The returned array is a new copy, so changing it does not touch the stored list.
        if (list==null)
        {
            return null;
        }

        // return entries in an array
        return list.toArray();
    }

    /**
     * Clear the table: remove all entries.
     */
    public final synchronized void clear()
    {
        listsByKey.clear();
    }

    /**
     * findEntries
     *
     * Return all entries whose key contains a particular pattern (case insensitive).
     *
     * @param pattern The pattern to match. If the pattern is empty or NULL, all entries will
     *                be returned.
     *
     * @return A list of the entries which resulted from the search.
     */
    public final synchronized ArrayList findEntries(String pattern)
    {
        // search for any key containing the pattern.
        Iterator keyIterator = listsByKey.keySet().iterator();

        ArrayList results = new ArrayList();

        // check each key with given string
        while (keyIterator.hasNext())
        {
            String key = (String)keyIterator.next();
            // Both sides are lower-cased, so the match ignores case. A null pattern matches every
            // key.
            if (pattern==null || pattern=="" || (key.toLowerCase().contains(pattern.toLowerCase())))
            {
                // this key matches, so return the lists from this key
                List keyEntries = (List)listsByKey.get(key);
                for (int i=0 ; i<keyEntries.size() ; i++)
                {
                    // An entry stored under several matching keys appears once for each key.
                    results.add(keyEntries.get(i));
                }
            }
        }

        // return entries in a list
        return results;
    }
}

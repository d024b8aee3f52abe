package unnamed;

import java.util.Hashtable;

/**
 * Mapping of names to handler instances (and vice versa).
 * Names are stored in lower case, so lookups are case insensitive.
 */

public final class HandlerRegistry
{
    /** Map of handler object references by names. */
    private static Hashtable handlersByName = new Hashtable();

    /** Map of names by handler. */
    private static Hashtable namesByHandler = new Hashtable();


    /**
     * Add a new item under a name.
     * @param name The name of the item.
     * @param item The item to be added.
     */
    public static void register(String name, CBusObject2 item)
    {
        // put the item and name in the hash tables, using the lower case name
        String sname = name.toLowerCase();
        // Both maps are updated together so each direction finds the other. A null name or item
        // throws, since the name is lower-cased and Hashtable accepts no null keys or values.
        Object oldItem = handlersByName.put(sname, item);
        if (oldItem!=null && !oldItem.equals(item))
            namesByHandler.remove(oldItem);
        Object oldName = namesByHandler.put(item, sname);
        if (oldName!=null && !oldName.equals(sname))
            handlersByName.remove(oldName);
    }

    public static void unregister(CBusObject2 item)
    {
        // Unregistering an unknown item changes nothing.
        String sname = (String)namesByHandler.get(item);
        namesByHandler.remove(item);
        if (sname!=null)
            handlersByName.remove(sname);
    }

    /**
     * Find the items registered under a name.
     * @param name The name to look up, or "*" for all registered items.
     * @return An ParsedArgs with the matching items, or null if no name given.
     */
    public static ParsedArgs lookupHandlers(String name)
    {
        if (name==null)
            return null;

        // handle any wildcard lookup by getting all explicitly known names
        if (name.equals("*"))
        {
            // The wildcard returns every registered item rather than matching a name.
            return new ParsedArgs(handlersByName);
        }

        String sname = name.toLowerCase();
        // Lower-cased the same way as in register, so case does not matter. An unknown name passes
        // null to the ParsedArgs constructor.
        return (new ParsedArgs((CBusObject2)handlersByName.get(sname)));
    }

    private static String nameOf(CBusObject2 device)
    {
        return (String)namesByHandler.get(device);
    }

    /**
     * Find a CBusObject by name.
     * Single item lookup only.
     */
    public static CBusObject2 findHandler(String name)
    {
        if (name==null)
            return null;
        String sname = name.toLowerCase();

        // Returns null for an unknown name.
        return (CBusObject2)handlersByName.get(sname);
    }
}

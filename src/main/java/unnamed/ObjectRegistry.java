/*
 * Keeps a static name-to-object table that is created on first use; get returns null for an
 * unknown key. Because Hashtable allows no null keys, a null key throws NullPointerException.
 */
package unnamed;

import java.util.Hashtable;

/**
 * A container of named objects available to the system
 *
 */
public final class ObjectRegistry {
    private static void put(String key, CBusObject2 value) {
        ensureInitialized();
        objects.put(key, value);
    }

    private static void remove(String key) {
        ensureInitialized();
        objects.remove(key);
    }

    public static CBusObject2 get(String key) {
        ensureInitialized();
        return (CBusObject2) objects.get(key);
    }

    private static void ensureInitialized() {
        if (objects == null) objects = new Hashtable();
    }

    public static Hashtable objects = null;
}

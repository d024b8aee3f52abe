package unnamed;

import java.util.Hashtable;

/**
 * A container of named objects available to the system
 *
 */
public final class ObjectRegistry {
    private static void put(String key, ArgValue value) {
        ensureInitialized();
        objects.put(key, value);
    }

    private static void remove(String key) {
        ensureInitialized();
        objects.remove(key);
    }

    public static ArgValue get(String key) {
        ensureInitialized();
        return (ArgValue) objects.get(key);
    }

    private static void ensureInitialized() {
        if (objects == null) objects = new Hashtable();
    }

    public static Hashtable objects = null;
}

package unnamed;

import com.brinono.cgate.debug.DebugStrings;

/**
 * This interface is implemented by classes for which a DebugStrings
 * object is available. It provides access to that object.
 */
public interface HasDebugStrings
{

    /**
     * Get the DebugStrings object.
     *
     * @return The DebugStrings object.
     */
    DebugStrings getDebugStrings();
}

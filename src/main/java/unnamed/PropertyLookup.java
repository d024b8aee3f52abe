/*
 * Contract for resolving a property value, with a default, into strings.
 */
package unnamed;

public interface PropertyLookup {
    public String[] resolve(String propVal, String defaultVal);
}

/*
 * Map from parameter name to ConfigParameter whose lookups throw ConfigUnknownParameterException
 * instead of returning null, and whose value accessors read and write the saved field of the
 * stored parameter.
 */
package com.brinono.cgate.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import unnamed.ConfigParameter;

public class ConfigBundle extends HashMap {
    private static final long serialVersionUID = -2214852804205107437L;

    public final ConfigParameter getParameter(String name) 
        throws ConfigUnknownParameterException {
        ConfigParameter cp = (ConfigParameter) get(name);
        if (cp == null) throw new ConfigUnknownParameterException("unknown parameter "+name);
        return cp;
    }

    public final String getParameterValue(String name) 
        throws ConfigUnknownParameterException {
        // getParameter already throws for an unknown name, so cp is non-null here.
        ConfigParameter cp = getParameter(name);
        return cp.saved;
    }

    public final void setParameterValue(String name, String newValue) throws ConfigException {
        final ConfigParameter cp = getParameter(name);
        if (cp==null) throw new ConfigUnknownParameterException("Unknown config parameter "+name);
        // The ConfigParameter held in the map is changed in place, so no put is needed.
        cp.saved = newValue;        
    }

    public final Iterator keyIterator() {
        Set keys = keySet();
        return keys.iterator();
    }

    public final Iterator sortedKeyIterator() {
        // Copying the keys into a TreeSet sorts them by natural order, e.g. keys b, a, c iterate
        // as a, b, c; the keys must be mutually comparable.
        Set keys = new TreeSet(keySet());
        return keys.iterator();
    }

    public final boolean hasParameter(String name) {
        return containsKey(name);
    }
}

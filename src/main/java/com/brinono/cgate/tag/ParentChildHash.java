/*
 * Hashtable from String keys to LabeledPair entries, with typed get, put and remove wrappers.
 */
package com.brinono.cgate.tag;

import java.util.Hashtable;

import unnamed.LabeledPair;

/**
 * Index of the tag database: a key (address or OID) to its (parent, object, address) entry.
 */
public class ParentChildHash extends Hashtable
{
    public LabeledPair getEntry(String key)
    {
        // A null key returns null here, whereas Hashtable.get would throw NullPointerException.
        return key == null ? null : (LabeledPair)get(key);
    }

    public void putEntry(String key, LabeledPair entry)
    {
        put(key, entry);
    }

    public void removeEntry(String key)
    {
        remove(key);
    }
}

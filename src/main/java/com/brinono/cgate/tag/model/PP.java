/*
 * Holds one unit parameter as a name and value pair, both plain text, without the OID that most
 * other model classes inherit.
 */
package com.brinono.cgate.tag.model;

import unnamed.TagTree;

/**
 * A unit parameter: name and value.
 */
public class PP extends TagTree {

    private String _name;
    private String _value;

    public String getName() {
        return this._name;
    }

    public void setName(String vName) {
        this._name = vName;
    }

    public String getValue() {
        return this._value;
    }

    public void setValue(String vValue) {
        this._value = vValue;
    }
}

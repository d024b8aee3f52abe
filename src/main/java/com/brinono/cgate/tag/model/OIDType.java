/*
 * Gives every subclass one OID string, stored and returned exactly as set, with no format check.
 */
package com.brinono.cgate.tag.model;

import unnamed.TagTree;

/**
 * Base of every model object that carries an OID (a 36-character UUID text).
 */
public class OIDType extends TagTree {

    private String _OID;

    public String getOID() {
        return this._OID;
    }

    public void setOID(String vOID) {
        this._OID = vOID;
    }
}

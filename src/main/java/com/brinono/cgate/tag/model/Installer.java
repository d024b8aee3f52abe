/*
 * Holds an installer's name as text, alongside the OID it inherits from OIDType.
 */
package com.brinono.cgate.tag.model;

/**
 * A person named in the installation detail.
 */
public class Installer extends OIDType {

    private String _name;

    public String getName() {
        return this._name;
    }

    public void setName(String vName) {
        this._name = vName;
    }
}

/*
 * Pairs a level's value, held as text, with an optional TagsDLT holder, on top of the
 * addressed-entity fields inherited from TaggedCBusEntityType.
 */
package com.brinono.cgate.tag.model;

/**
 * A named level value (0 to 255).
 */
public class Level extends TaggedCBusEntityType {

    private String _value;
    private TagsDLT _tagsDLT;

    public String getValue() {
        return this._value;
    }

    public void setValue(String vValue) {
        this._value = vValue;
    }

    public TagsDLT getTagsDLT() {
        return this._tagsDLT;
    }

    public void setTagsDLT(TagsDLT vTagsDLT) {
        this._tagsDLT = vTagsDLT;
    }
}

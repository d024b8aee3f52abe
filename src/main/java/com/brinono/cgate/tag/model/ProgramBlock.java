/*
 * Holds one block of unit memory as three text fields for start, bytes and type. The values are
 * stored and returned as text, without parsing or length checks.
 */
package com.brinono.cgate.tag.model;

import unnamed.TagTree;

/**
 * A block of unit memory: start address, data bytes and type, as hex text.
 */
public class ProgramBlock extends TagTree {

    private String _start;
    private String _bytes;
    private String _type;

    public String getStart() {
        return this._start;
    }

    public void setStart(String vStart) {
        this._start = vStart;
    }

    public String getBytes() {
        return this._bytes;
    }

    public void setBytes(String vBytes) {
        this._bytes = vBytes;
    }

    public String getType() {
        return this._type;
    }

    public void setType(String vType) {
        this._type = vType;
    }
}

/*
 * Holds an ordered Vector of TagDLT objects, added by addTagDLT or replaced by setTagDLT, and read
 * back as an array copy or a live Enumeration.
 */
package com.brinono.cgate.tag.model;

import java.util.Enumeration;
import java.util.Vector;
import unnamed.TagTree;

/**
 * Tags for display (DLT) units.
 */
public class TagsDLT extends TagTree {

    private Vector _tagDLTList = new Vector();

    public void addTagDLT(TagDLT vTagDLT) {
        _tagDLTList.addElement(vTagDLT);
    }

    public Enumeration enumerateTagDLT() {
        return _tagDLTList.elements();
    }

    public TagDLT[] getTagDLT() {
        return (TagDLT[]) _tagDLTList.toArray(new TagDLT[0]);
    }

    /**
     * A null array throws NullPointerException after the list is cleared.
     */
    public void setTagDLT(TagDLT[] vTagDLTArray) {
        _tagDLTList.removeAllElements();
        for (int i = 0; i < vTagDLTArray.length; i++)
            _tagDLTList.addElement(vTagDLTArray[i]);
    }
}

/*
 * Keeps the languages of a network in an ordered Vector of Language objects, filled by addLanguage
 * or setLanguage and read back by getLanguage or enumerateLanguage.
 */
package com.brinono.cgate.tag.model;

import java.util.Enumeration;
import java.util.Vector;
import unnamed.TagTree;

/**
 * The languages of a network.
 */
public class Languages extends TagTree {

    private Vector _languageList = new Vector();

    public void addLanguage(Language vLanguage) {
        _languageList.addElement(vLanguage);
    }

    public Enumeration enumerateLanguage() {
        return _languageList.elements();
    }

    /**
     * Returns a new array in insertion order; an empty list gives a zero-length array.
     */
    public Language[] getLanguage() {
        return (Language[]) _languageList.toArray(new Language[0]);
    }

    public void setLanguage(Language[] vLanguageArray) {
        _languageList.removeAllElements();
        for (int i = 0; i < vLanguageArray.length; i++)
            _languageList.addElement(vLanguageArray[i]);
    }
}

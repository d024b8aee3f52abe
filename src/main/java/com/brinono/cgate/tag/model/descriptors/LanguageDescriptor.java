/*
 * Maps a Language object to a Language element whose content is entirely that of
 * OIDTypeDescriptor, attached as a non-flattened parent; the class adds no fields, and
 * LanguagesDescriptor's Language children resolve to it by class.
 */
package com.brinono.cgate.tag.model.descriptors;

/**
 * Descriptor for the Language element, whose content is the one OIDTypeDescriptor maps.
 */
public class LanguageDescriptor extends OIDTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public LanguageDescriptor() {
        super();
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.OIDTypeDescriptor());
        xmlName = "Language";
        elementDefinition = true;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.Language.class;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

    @Override
    public boolean isElementDefinition() {
        return elementDefinition;
    }
}

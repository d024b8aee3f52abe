/*
 * Maps a TagDLT element onto a TagDLT object with only the OID child registered by
 * OIDTypeDescriptor through super(). Its own part is the element name, the Java class and the
 * element flag.
 */
package com.brinono.cgate.tag.model.descriptors;

/**
 * Descriptor for the TagDLT element, whose content is the one OIDTypeDescriptor maps.
 */
public class TagDLTDescriptor extends OIDTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public TagDLTDescriptor() {
        super();
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.OIDTypeDescriptor());
        xmlName = "TagDLT";
        elementDefinition = true;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.TagDLT.class;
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

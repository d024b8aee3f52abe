/*
 * Maps a Location element onto a Location object whose content is exactly OIDType's, the single
 * OID child registered by super(). Only the element name, the Java class and the element flag
 * differ from the base, and the namespace is inherited from it.
 */
package com.brinono.cgate.tag.model.descriptors;

/**
 * Descriptor for the Location element, whose content is the one OIDTypeDescriptor maps.
 */
public class LocationDescriptor extends OIDTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public LocationDescriptor() {
        super();
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.OIDTypeDescriptor());
        xmlName = "Location";
        elementDefinition = true;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.Location.class;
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

/*
 * Describes the TriggerType schema type for Castor as a named type, not an element, bound to the
 * TriggerType class and extending the content mapped by OIDTypeDescriptor.
 */
package com.brinono.cgate.tag.model.descriptors;

/**
 * Descriptor for the TriggerType type, whose content is the one OIDTypeDescriptor maps.
 */
public class TriggerTypeDescriptor extends OIDTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public TriggerTypeDescriptor() {
        super();
        // Registers a separate OIDTypeDescriptor as the parent type without copying its field
        // descriptors into this one.
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.OIDTypeDescriptor());
        xmlName = "TriggerType";
        elementDefinition = false;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.TriggerType.class;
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

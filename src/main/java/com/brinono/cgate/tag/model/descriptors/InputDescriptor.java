/*
 * Maps an Input object to an Input element whose content is entirely that of
 * TaggedCBusEntityTypeDescriptor, set as a non-flattened parent; it adds no fields or compositor
 * of its own and only supplies the bound class, element name and element status.
 */
package com.brinono.cgate.tag.model.descriptors;

/**
 * Descriptor for the Input element, whose content is the one TaggedCBusEntityTypeDescriptor maps.
 */
public class InputDescriptor extends TaggedCBusEntityTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public InputDescriptor() {
        super();
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.TaggedCBusEntityTypeDescriptor());
        xmlName = "Input";
        elementDefinition = true;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.Input.class;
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

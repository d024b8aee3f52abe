/*
 * Maps the Channel element for Castor; it adds no fields of its own and takes its whole content
 * from the TaggedCBusEntityTypeDescriptor it extends.
 */
package com.brinono.cgate.tag.model.descriptors;

/**
 * Descriptor for the Channel element, whose content is the one TaggedCBusEntityTypeDescriptor maps.
 */
public class ChannelDescriptor extends TaggedCBusEntityTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public ChannelDescriptor() {
        super();
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.TaggedCBusEntityTypeDescriptor());
        xmlName = "Channel";
        // No compositor or field descriptors follow, so a Channel carries only the inherited
        // content.
        elementDefinition = true;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.Channel.class;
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

/*
 * Maps an Output element onto an Output object whose content is exactly the TaggedCBusEntityType
 * sequence: OID, TagName, Address, Description, Display and Location, all registered by super().
 * This class only changes the element name, the Java class and the element flag.
 */
package com.brinono.cgate.tag.model.descriptors;

/**
 * Descriptor for the Output element, whose content is the one TaggedCBusEntityTypeDescriptor maps.
 */
public class OutputDescriptor extends TaggedCBusEntityTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public OutputDescriptor() {
        super();
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.TaggedCBusEntityTypeDescriptor());
        xmlName = "Output";
        elementDefinition = true;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.Output.class;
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

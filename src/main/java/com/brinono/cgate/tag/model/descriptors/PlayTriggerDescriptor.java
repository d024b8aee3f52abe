/*
 * Maps a PlayTrigger element onto a PlayTrigger object whose content is exactly what
 * TriggerTypeDescriptor registers through super(). Only the element name, the Java class and the
 * element flag belong to this class. SceneTypeDescriptor uses PlayTrigger as one of its repeated
 * children.
 */
package com.brinono.cgate.tag.model.descriptors;

/**
 * Descriptor for the PlayTrigger element, whose content is the one TriggerTypeDescriptor maps.
 */
public class PlayTriggerDescriptor extends TriggerTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public PlayTriggerDescriptor() {
        super();
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.TriggerTypeDescriptor());
        xmlName = "PlayTrigger";
        elementDefinition = true;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.PlayTrigger.class;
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

/*
 * Maps a SceneItem element onto a SceneItem object that carries just the OID child registered by
 * OIDTypeDescriptor. SceneTypeDescriptor creates these objects through its newInstance, one for
 * each SceneItem child.
 */
package com.brinono.cgate.tag.model.descriptors;

/**
 * Descriptor for the SceneItem element, whose content is the one OIDTypeDescriptor maps.
 */
public class SceneItemDescriptor extends OIDTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public SceneItemDescriptor() {
        super();
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.OIDTypeDescriptor());
        xmlName = "SceneItem";
        elementDefinition = true;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.SceneItem.class;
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

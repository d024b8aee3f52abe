/*
 * Maps a NetVar element onto a NetVar object. The TaggedCBusEntityType children registered by
 * super() come first, followed in sequence by any number of Level children. Each Level is created
 * by the handler's newInstance, filled through LevelDescriptor's mapping, then appended with
 * addLevel.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.Level;
import com.brinono.cgate.tag.model.NetVar;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for the NetVar element: Level, after the content that TaggedCBusEntityTypeDescriptor
 * maps.
 */
public class NetVarDescriptor extends TaggedCBusEntityTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public NetVarDescriptor() {
        super();
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.TaggedCBusEntityTypeDescriptor());
        xmlName = "NetVar";
        elementDefinition = true;
        setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        // -- _levelList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Level.class, "_levelList",
                "Level", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((NetVar) object).getLevel();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((NetVar) object).addLevel((Level) value);
            }

            // This is called for each Level element before its children are read, and a fresh
            // object per occurrence keeps the levels distinct.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Level();
            }
        });
        // setValue runs once per Level element, so it appends with addLevel rather than replacing.
        // getValue hands back the whole collection for output.
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.NetVar.class;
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

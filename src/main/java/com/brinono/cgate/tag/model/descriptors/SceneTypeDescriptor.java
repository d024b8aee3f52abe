/*
 * Describes the SceneType content type, not an element. After the OID child registered by super(),
 * a scene holds three repeated lists in fixed order: PlayTrigger elements, then RecordTrigger
 * elements, then SceneItem elements. Each list uses a handler whose newInstance builds an empty
 * child. Castor fills that child from its own descriptor before setValue appends it with the
 * matching add method.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.PlayTrigger;
import com.brinono.cgate.tag.model.RecordTrigger;
import com.brinono.cgate.tag.model.SceneItem;
import com.brinono.cgate.tag.model.SceneType;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for the SceneType type: PlayTrigger, RecordTrigger, SceneItem, after the content that
 * OIDTypeDescriptor maps.
 */
public class SceneTypeDescriptor extends OIDTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public SceneTypeDescriptor() {
        super();
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.OIDTypeDescriptor());
        xmlName = "SceneType";
        // false, because SceneType is described as a type definition rather than an element, like
        // OIDType and TaggedCBusEntityType.
        elementDefinition = false;
        setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        // -- _playTriggerList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(PlayTrigger.class, "_playTriggerList",
                "PlayTrigger", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((SceneType) object).getPlayTrigger();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((SceneType) object).addPlayTrigger((PlayTrigger) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new PlayTrigger();
            }
        });
        // setValue runs once per PlayTrigger element, so it appends. Two PlayTrigger elements give
        // two addPlayTrigger calls in document order, and getValue returns the whole collection
        // for output.
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        // Registration order is the sequence order. Every PlayTrigger is expected before the first
        // RecordTrigger, and every RecordTrigger before the first SceneItem.
        addSequenceElement(_xmlFieldDescriptor);
        // -- _recordTriggerList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(RecordTrigger.class, "_recordTriggerList",
                "RecordTrigger", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((SceneType) object).getRecordTrigger();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((SceneType) object).addRecordTrigger((RecordTrigger) value);
            }

            // A fresh RecordTrigger per element keeps each occurrence a separate object in the
            // list.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new RecordTrigger();
            }
        });
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _sceneItemList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(SceneItem.class, "_sceneItemList",
                "SceneItem", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((SceneType) object).getSceneItem();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((SceneType) object).addSceneItem((SceneItem) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                // SceneItem content is only an OID, as SceneItemDescriptor maps it. Each new
                // SceneItem is therefore filled with one OID before addSceneItem stores it.
                return new SceneItem();
            }
        });
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.SceneType.class;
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

/*
 * Describes to Castor how a Level element maps onto a Level object. super() first registers the
 * TaggedCBusEntityType child elements on this same instance. This constructor then appends Value,
 * whose text goes through setValue, and TagsDLT, a nested object built by newInstance and filled
 * before setTagsDLT gets it. With the sequence compositor the expected child order is OID,
 * TagName, Address, Description, Display, Location, Value, TagsDLT. The namespace is the one
 * OIDTypeDescriptor returns, since getNameSpaceURI is not overridden here.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.Level;
import com.brinono.cgate.tag.model.TagsDLT;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for the Level element: Value, TagsDLT, after the content that
 * TaggedCBusEntityTypeDescriptor maps.
 */
public class LevelDescriptor extends TaggedCBusEntityTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public LevelDescriptor() {
        super();
        // The base fields are already on this descriptor through super(). This call records only
        // the extends link, and the without-flatten form does not copy those fields in a second
        // time.
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.TaggedCBusEntityTypeDescriptor());
        xmlName = "Level";
        elementDefinition = true;
        setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        // -- _value
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_value",
                "Value", NodeType.Element);
        // Value is a plain string with no newInstance, so the element text is passed to setValue
        // whole.
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Level) object).getValue();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Level) object).setValue((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _tagsDLT
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(TagsDLT.class, "_tagsDLT",
                "TagsDLT", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Level) object).getTagsDLT();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Level) object).setTagsDLT((TagsDLT) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new TagsDLT();
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.Level.class;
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

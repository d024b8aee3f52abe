/*
 * Maps the Config element for Castor on top of the OIDTypeDescriptor content: first a single
 * Application child holding plain text, then any number of Property children, in that order. The
 * text child is read through getApplication and written through setApplication. Each Property
 * element read is appended through addProperty, and the whole list is read back through
 * getProperty when writing.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.Config;
import com.brinono.cgate.tag.model.Property;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for the Config element: Application, Property, after the content that
 * OIDTypeDescriptor maps.
 */
public class ConfigDescriptor extends OIDTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public ConfigDescriptor() {
        super();
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.OIDTypeDescriptor());
        xmlName = "Config";
        elementDefinition = true;
        setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        // -- _application
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_application",
                "Application", NodeType.Element);
        // String values are immutable, so this handler needs no newInstance; the whole text is
        // passed to setValue.
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Config) object).getApplication();
            }

            // Passes the element's text to setApplication as a String; the cast fails with
            // ClassCastException for any other type.
            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Config) object).setApplication((java.lang.String) value);
            }
        });
        // This field is not marked multivalued, so Application is a single element.
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _propertyList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Property.class, "_propertyList",
                "Property", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Config) object).getProperty();
            }

            // Called once per Property element read, appending in document order.
            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Config) object).addProperty((Property) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Property();
            }
        });
        // Marks the field as repeatable; without this flag Castor would treat Property as a single
        // value.
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.Config.class;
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

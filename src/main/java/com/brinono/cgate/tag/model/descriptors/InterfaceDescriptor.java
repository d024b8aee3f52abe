/*
 * Maps an Interface object to an Interface element that follows the OIDTypeDescriptor content
 * with, in this order, an InterfaceType text element, an InterfaceAddress text element and then
 * any number of Property elements. Each child is registered with a handler using Interface's
 * accessors and appended to the sequence in constructor order. The two text fields are immutable
 * and set directly from the element text. Property entries are created empty, filled, and appended
 * one at a time.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.Interface;
import com.brinono.cgate.tag.model.Property;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for the Interface element: InterfaceType, InterfaceAddress, Property, after the
 * content that OIDTypeDescriptor maps.
 */
public class InterfaceDescriptor extends OIDTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public InterfaceDescriptor() {
        super();
        // The parent OIDTypeDescriptor is attached without flattening, so its content precedes
        // InterfaceType in the element.
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.OIDTypeDescriptor());
        xmlName = "Interface";
        elementDefinition = true;
        setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        // -- _interfaceType
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_interfaceType",
                "InterfaceType", NodeType.Element);
        // Immutable String: the text is handed whole to setInterfaceType, and the cast holds
        // because the descriptor type is java.lang.String.
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Interface) object).getInterfaceType();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Interface) object).setInterfaceType((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _interfaceAddress
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_interfaceAddress",
                "InterfaceAddress", NodeType.Element);
        // InterfaceAddress is kept as plain text; nothing here parses or validates it as an
        // address.
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Interface) object).getInterfaceAddress();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Interface) object).setInterfaceAddress((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _propertyList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Property.class, "_propertyList",
                "Property", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Interface) object).getProperty();
            }

            // Appends rather than replaces: three Property elements lead to three addProperty
            // calls in document order, building the list that getProperty returns when writing.
            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Interface) object).addProperty((Property) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Property();
            }
        });
        // Multivalued tells Castor to call setValue once per element and to treat getValue's
        // result as a collection to iterate when writing.
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.Interface.class;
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

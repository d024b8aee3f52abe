/*
 * Maps a PP element onto a PP object holding two string children, Name then Value, read and
 * written through the PP getters and setters. It extends XMLClassDescriptorImpl directly rather
 * than OIDTypeDescriptor, so it has no OID child and declares its own namespace. The sequence
 * compositor means Name is expected before Value.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.PP;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for the PP element: Name, Value.
 */
public class PPDescriptor extends XMLClassDescriptorImpl {

    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private boolean elementDefinition;

    public PPDescriptor() {
        super();
        // The namespace is set here because this class does not extend OIDTypeDescriptor, whose
        // namespace the other descriptors inherit. getNameSpaceURI returns this value.
        nsURI = "http://www.brinono.com/cis/schema/2001/cbus.xsd";
        xmlName = "PP";
        elementDefinition = true;
        setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        // -- _name
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_name",
                "Name", NodeType.Element);
        // Strings are marked immutable and get no newInstance, so the element text itself is
        // passed whole to setName.
        _xmlFieldDescriptor.setImmutable(true);
        // The casts assume Castor passes a PP and, for setValue, a String. Anything else fails
        // with a ClassCastException.
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((PP) object).getName();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((PP) object).setName((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _value
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_value",
                "Value", NodeType.Element);
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((PP) object).getValue();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((PP) object).setValue((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.PP.class;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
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

/*
 * Maps a ProgramBlock element onto a ProgramBlock object whose data sits entirely in three string
 * attributes, start, bytes and type, with no child elements. It extends XMLClassDescriptorImpl
 * directly, so it has no OID content and supplies its own namespace. Each attribute is wired to
 * the matching getter and setter through an anonymous handler. Values stay strings, so any numeric
 * reading of start or bytes is left to whoever uses the object.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.ProgramBlock;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for the ProgramBlock element: start, bytes, type.
 */
public class ProgramBlockDescriptor extends XMLClassDescriptorImpl {

    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private boolean elementDefinition;

    public ProgramBlockDescriptor() {
        super();
        nsURI = "http://www.brinono.com/cis/schema/2001/cbus.xsd";
        xmlName = "ProgramBlock";
        elementDefinition = true;
        // The sequence compositor is set although no field joins the sequence. Every field here is
        // an attribute, and attributes are only added with addFieldDescriptor.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        // -- _start
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_start",
                "start", NodeType.Attribute);
        // start is an immutable string with no newInstance, so the attribute text goes to setStart
        // unchanged. For start="10" the object holds the text 10, not a number.
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((ProgramBlock) object).getStart();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((ProgramBlock) object).setStart((java.lang.String) value);
            }
        });
        // There is no addSequenceElement call here, unlike the element fields elsewhere.
        // Attributes have no position in a child-element sequence, so they may appear in any order
        // on the tag.
        addFieldDescriptor(_xmlFieldDescriptor);
        // -- _bytes
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_bytes",
                "bytes", NodeType.Attribute);
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((ProgramBlock) object).getBytes();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((ProgramBlock) object).setBytes((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        // -- _type
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_type",
                "type", NodeType.Attribute);
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((ProgramBlock) object).getType();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((ProgramBlock) object).setType((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.ProgramBlock.class;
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

/*
 * Describes the OIDType base content, a single OID child element held as a string. It is the root
 * of the descriptor chain: every descriptor here that extends it gets the OID field first, because
 * this constructor runs first through super(). Its namespace field is the only one set in this
 * chain, so subclasses that do not override getNameSpaceURI report the same namespace.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.OIDType;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for the OIDType type: OID.
 */
public class OIDTypeDescriptor extends XMLClassDescriptorImpl {

    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private boolean elementDefinition;

    public OIDTypeDescriptor() {
        super();
        nsURI = "http://www.brinono.com/cis/schema/2001/cbus.xsd";
        xmlName = "OIDType";
        // false marks OIDType as a type definition rather than an element. The subclasses that map
        // real elements set their own flag to true.
        elementDefinition = false;
        setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        // -- _OID
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_OID",
                "OID", NodeType.Element);
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((OIDType) object).getOID();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((OIDType) object).setOID((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.OIDType.class;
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

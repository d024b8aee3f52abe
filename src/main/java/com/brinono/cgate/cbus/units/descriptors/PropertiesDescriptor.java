/*
 * Castor XML class descriptor that maps the Properties class to the Properties element in the
 * units schema namespace. It registers no field descriptors, so no child content of the element is
 * described. The constructor sets a sequence compositor before any fields would be added.
 */
package com.brinono.cgate.cbus.units.descriptors;

import com.brinono.cgate.cbus.units.Properties;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;

/**
 * Descriptor for the Properties element, which has no described content.
 */
public class PropertiesDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private org.exolab.castor.xml.XMLFieldDescriptor identityField;

    public PropertiesDescriptor() {
        super();
        setCompositorAsSequence();
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identityField;
    }

    public Class getJavaClass() {
        return Properties.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return null;
    }

    public java.lang.String getNameSpaceURI() {
        return "http://www.brinono.com/cis/schema/2002/cbusunits.xsd";
    }

    public TypeValidator getValidator() {
        // Returning this works because XMLClassDescriptorImpl is itself a TypeValidator, so the
        // descriptor validates its own class.
        return this;
    }

    public java.lang.String getXMLName() {
        return "Properties";
    }

    public boolean isElementDefinition() {
        // true marks this descriptor as an element definition rather than a type.
        return true;
    }

}

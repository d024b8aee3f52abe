/*
 * Castor descriptor for Units whose superclass constructor supplies the UnitsTypeDescriptor field
 * layout. A separate UnitsTypeDescriptor is also registered as its base through
 * setExtendsWithoutFlatten. The constructor fills the name, namespace and element flag that the
 * getters below return.
 */
package com.brinono.cgate.cbus.units.descriptors;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;

/**
 * Descriptor for the Units element. It reuses the field layout of UnitsTypeDescriptor
 * and changes only the XML name and the element-definition flag.
 */
public class UnitsDescriptor extends UnitsTypeDescriptor{

    private java.lang.String namespacePrefix;
    private java.lang.String namespaceUri;
    private java.lang.String xmlName;
    private boolean elementDefinition;

    private org.exolab.castor.xml.XMLFieldDescriptor identityField;

    public UnitsDescriptor() {
        super();
        // This base is a second UnitsTypeDescriptor instance, not the object that super() set up.
        setExtendsWithoutFlatten(new UnitsTypeDescriptor());
        namespaceUri = "http://www.brinono.com/cis/schema/2002/cbusunits.xsd";
        xmlName = "Units";
        elementDefinition = true;
    }


    public AccessMode getAccessMode() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        // Uses the inherited identity from UnitsTypeDescriptor whenever identityField is null.
        return identityField == null ? super.getIdentity() : identityField;
    }

    public Class getJavaClass() {
        return com.brinono.cgate.cbus.units.Units.class;
    }

    public java.lang.String getNameSpacePrefix() {
        // namespacePrefix is never assigned, so the prefix is null.
        return namespacePrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return namespaceUri;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

    public boolean isElementDefinition() {
        return elementDefinition;
    }

}

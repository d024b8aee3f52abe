/*
 * Castor descriptor for Unit that gets the field descriptors of UnitTypeDescriptor through its
 * superclass constructor. It also names a separate UnitTypeDescriptor as its base through
 * setExtendsWithoutFlatten. Its own fields set the XML name, namespace and element flag that the
 * getters report.
 */
package com.brinono.cgate.cbus.units.descriptors;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;

/**
 * Descriptor for the Unit element. It reuses the field layout of UnitTypeDescriptor
 * and changes only the XML name and the element-definition flag.
 */
public class UnitDescriptor extends UnitTypeDescriptor{

    private java.lang.String namespacePrefix;
    private java.lang.String namespaceUri;
    private java.lang.String xmlName;
    private boolean elementDefinition;

    private org.exolab.castor.xml.XMLFieldDescriptor identityField;

    public UnitDescriptor() {
        super();
        // A new UnitTypeDescriptor instance serves as the extended descriptor, apart from the one
        // built by super().
        setExtendsWithoutFlatten(new UnitTypeDescriptor());
        namespaceUri = "http://www.brinono.com/cis/schema/2002/cbusunits.xsd";
        xmlName = "Unit";
        elementDefinition = true;
    }


    public AccessMode getAccessMode() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        // Falls back to the identity inherited from UnitTypeDescriptor whenever identityField is
        // null.
        return identityField == null ? super.getIdentity() : identityField;
    }

    public Class getJavaClass() {
        return com.brinono.cgate.cbus.units.Unit.class;
    }

    public java.lang.String getNameSpacePrefix() {
        // Nothing sets namespacePrefix, so this returns null.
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

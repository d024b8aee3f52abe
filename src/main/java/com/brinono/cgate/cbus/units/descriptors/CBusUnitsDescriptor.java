/*
 * Describes the top-level CBusUnits XML element for Castor. Calling super() runs the
 * CBusUnitsTypeDescriptor constructor, which registers the six child element descriptors. The
 * constructor then links a separate CBusUnitsTypeDescriptor instance as the extended type without
 * flattening it into this one. Last, it sets this class's own XML name, namespace and element
 * flag, which the getters here return instead of the type's values.
 */
package com.brinono.cgate.cbus.units.descriptors;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;

public class CBusUnitsDescriptor extends CBusUnitsTypeDescriptor{

    /**
     * These private fields shadow the superclass fields of the same names, so each getter below
     * reads only what this constructor set.
     */
    private java.lang.String namespacePrefix;
    private java.lang.String namespaceUri;
    private java.lang.String xmlName;
    private boolean elementDefinition;


      //--------------------/
     //- Class/Member Data -/
    //--------------------/

    private org.exolab.castor.xml.XMLFieldDescriptor identityField;



      //----------------/
     //- Constructors -/
    //----------------/

    public CBusUnitsDescriptor() {
        super();
        setExtendsWithoutFlatten(new CBusUnitsTypeDescriptor());
        namespaceUri = "http://www.brinono.com/cis/schema/2002/cbusunits.xsd";
        xmlName = "CBusUnits";
        elementDefinition = true;
    }


    public AccessMode getAccessMode() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        // identityField is never assigned in this class, so this always delegates to
        // CBusUnitsTypeDescriptor.getIdentity.
        return identityField == null ? super.getIdentity() : identityField;
    }

    public Class getJavaClass() {
        return com.brinono.cgate.cbus.units.CBusUnits.class;
    }

    public java.lang.String getNameSpacePrefix() {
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

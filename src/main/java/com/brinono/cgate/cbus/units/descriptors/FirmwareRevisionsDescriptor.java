/*
 * Describes the FirmwareRevisions XML element for Castor. Calling super() runs the
 * FirmwareRevisionsTypeDescriptor constructor, which registers the repeatable Revision child. A
 * separate instance of that type descriptor is then linked as the extended type without
 * flattening. The constructor finally sets this class's own XML name, namespace and element flag,
 * which the getters here return instead of the type's values.
 */
package com.brinono.cgate.cbus.units.descriptors;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;

public class FirmwareRevisionsDescriptor extends FirmwareRevisionsTypeDescriptor{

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

    public FirmwareRevisionsDescriptor() {
        super();
        setExtendsWithoutFlatten(new FirmwareRevisionsTypeDescriptor());
        namespaceUri = "http://www.brinono.com/cis/schema/2002/cbusunits.xsd";
        xmlName = "FirmwareRevisions";
        elementDefinition = true;
    }


    public AccessMode getAccessMode() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        // identityField is never assigned here, so this always delegates to the type descriptor,
        // which also leaves its identity field unset.
        return identityField == null ? super.getIdentity() : identityField;
    }

    public Class getJavaClass() {
        return com.brinono.cgate.cbus.units.FirmwareRevisions.class;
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

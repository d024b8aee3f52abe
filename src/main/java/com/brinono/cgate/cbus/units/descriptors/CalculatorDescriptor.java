/*
 * Describes the Calculator XML element for Castor. Calling super() runs the
 * CalculatorTypeDescriptor constructor, which registers the three required integer children. A
 * separate CalculatorTypeDescriptor is then linked as the extended type without flattening. The
 * constructor finally sets this class's own name, namespace and element flag, which the getters
 * here return instead of the type's values.
 */
package com.brinono.cgate.cbus.units.descriptors;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;

public class CalculatorDescriptor extends CalculatorTypeDescriptor{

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

    public CalculatorDescriptor() {
        super();
        setExtendsWithoutFlatten(new CalculatorTypeDescriptor());
        namespaceUri = "http://www.brinono.com/cis/schema/2002/cbusunits.xsd";
        xmlName = "Calculator";
        elementDefinition = true;
    }


    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * identityField is never assigned here, so this always delegates to
     * CalculatorTypeDescriptor.getIdentity, whose identity field is also left unassigned.
     */
    public FieldDescriptor getIdentity() {
        return identityField == null ? super.getIdentity() : identityField;
    }

    public Class getJavaClass() {
        return com.brinono.cgate.cbus.units.Calculator.class;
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

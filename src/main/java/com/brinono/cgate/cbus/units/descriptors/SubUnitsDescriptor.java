/*
 * Castor XML class descriptor that maps SubUnits to an element holding zero or more Unit children
 * through one multivalued field. When reading XML, the handler's newInstance creates each Unit and
 * setValue appends it with addUnit. When writing, getValue hands back the whole collection from
 * getUnit().
 */
package com.brinono.cgate.cbus.units.descriptors;

import com.brinono.cgate.cbus.units.SubUnits;
import com.brinono.cgate.cbus.units.Unit;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;

/**
 * Descriptor for the SubUnits element: a list of Unit elements, as in UnitsTypeDescriptor.
 */
public class SubUnitsDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private static final String NS = "http://www.brinono.com/cis/schema/2002/cbusunits.xsd";

    private org.exolab.castor.xml.XMLFieldDescriptor identityField;

    public SubUnitsDescriptor() {
        super();
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            Unit.class, "_unitList", "Unit", org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) throws IllegalStateException
            {
                // Returns all units at once, as a multivalued field expects.
                return ((SubUnits) object).getUnit();
            }
            // Called once per Unit element, so each call appends rather than replaces.
            public void setValue( java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException
            {
                ((SubUnits) object).addUnit((Unit) value);
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                // A fresh Unit is made for each element and then filled from that element's
                // content.
                return new Unit();
            }
        });
        temp.setSchemaType("com.brinono.cgate.cbus.units.Unit");
        temp.setNameSpaceURI(NS);
        // Multivalued makes repeated Unit elements collect into this one field.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);
        addSequenceElement(temp);
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 0 allows a SubUnits element with no Unit children.
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identityField;
    }

    public Class getJavaClass() {
        return SubUnits.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return null;
    }

    public java.lang.String getNameSpaceURI() {
        return NS;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return "SubUnits";
    }

    public boolean isElementDefinition() {
        return true;
    }

}

/*
 * Castor class descriptor for the Parameters element and its repeating Param child. Castor gets
 * each new Param from newInstance and hands it to setValue, which appends it, so list order
 * follows document order; marshalling reads the whole list back as one array.
 */
package com.brinono.cgate.cbus.pp.unitspec.descriptors;

import com.brinono.cgate.cbus.pp.unitspec.Param;
import com.brinono.cgate.cbus.pp.unitspec.Parameters;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;

/**
 * Descriptor for the Parameters element: a list of Param elements.
 */
public class ParametersDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private org.exolab.castor.xml.XMLFieldDescriptor identityField;

    public ParametersDescriptor() {
        super();
        setCompositorAsSequence();
        // "_paramList" names the Vector in Parameters; all access goes through the handler below,
        // not the field.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            Param.class, "_paramList", "Param", org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) throws IllegalStateException
            {
                // Returns a copied array, so Castor walks a snapshot of the list.
                return ((Parameters) object).getParam();
            }
            // Appends rather than replaces, so calling it on a Parameters that already has entries
            // adds to them.
            public void setValue( java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException
            {
                ((Parameters) object).addParam((Param) value);
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Param();
            }
        });
        temp.setSchemaType("com.brinono.cgate.cbus.pp.unitspec.Param");
        // Multivalued, so each Param occurrence reaches setValue on its own rather than as one
        // collection.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);
        addSequenceElement(temp);
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Zero occurrences are allowed, so an empty Parameters element is valid and leaves the
        // list empty.
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * No identity field is set here, so this yields null.
     */
    public FieldDescriptor getIdentity() {
        return identityField;
    }

    public Class getJavaClass() {
        return Parameters.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return null;
    }

    public java.lang.String getNameSpaceURI() {
        return null;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return "Parameters";
    }

    public boolean isElementDefinition() {
        return true;
    }

}

/*
 * Tells Castor's XML binding that an Applications element is a sequence of repeated Application
 * children. Its single multivalued field reads all entries as one array when writing. When
 * reading, it hands out an empty Application for each child, then adds the filled entry to the
 * list.
 */
package com.brinono.cgate.cbus.applications.descriptors;

import com.brinono.cgate.cbus.applications.Application;
import com.brinono.cgate.cbus.applications.Applications;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;

/**
 * Descriptor for the Applications element: a list of Application elements.
 */
public class ApplicationsDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private org.exolab.castor.xml.XMLFieldDescriptor identityField;

    public ApplicationsDescriptor() {
        super();
        setCompositorAsSequence();
        // The field name "_applicationList" and element name "Application" tie this descriptor to
        // the Vector inside Applications.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            Application.class, "_applicationList", "Application", org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) throws IllegalStateException
            {
                // This returns a copied array of every entry, in list order.
                return ((Applications) object).getApplication();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException
            {
                ((Applications) object).addApplication((Application) value);
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                // Each child starts as an empty Application, which ApplicationDescriptor's setters
                // then fill.
                return new Application();
            }
        });
        temp.setSchemaType("com.brinono.cgate.cbus.applications.Application");
        // Multivalued: any number of Application children share this one field.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);
        addSequenceElement(temp);
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A minimum of zero means an Applications element with no children is still valid.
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
        return Applications.class;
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
        return "Applications";
    }

    public boolean isElementDefinition() {
        return true;
    }

}

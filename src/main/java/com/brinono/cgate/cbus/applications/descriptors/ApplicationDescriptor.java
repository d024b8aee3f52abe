/*
 * Tells Castor's XML binding how an Application element maps onto an Application object. The
 * constructor builds one field descriptor per entry in NAMES, in sequence order. Each descriptor
 * has a handler that reaches the bean through the matching getter and setter, looked up by
 * reflection. The remaining overrides give the element's XML name and Java class. They also
 * declare no namespace and no access mode.
 */
package com.brinono.cgate.cbus.applications.descriptors;

import com.brinono.cgate.cbus.applications.Application;

import java.lang.reflect.Method;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;

/**
 * Descriptor for the Application element: a sequence of optional String elements, each read and
 * written through the Application getter and setter of the same name.
 */
public class ApplicationDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * The order here sets the order of the child elements. Each name needs a matching getter, and
     * a setter that takes a String, on Application.
     */
    private static final String[] NAMES = { "Name", "Description", "AddressRangeStart", "AddressRangeEnd", "DefaultAddress", "CGateClass" };

    private org.exolab.castor.xml.XMLFieldDescriptor identityField;

    public ApplicationDescriptor() {
        super();
        setCompositorAsSequence();
        for (int ix = 0; ix < NAMES.length; ++ix) {
            // These are final so the anonymous handler below captures this iteration's pair of
            // methods.
            final Method getter, setter;
            try {
                getter = Application.class.getMethod("get" + NAMES[ix]);
                setter = Application.class.getMethod("set" + NAMES[ix], String.class);
            } catch (NoSuchMethodException ex) {
                // A missing accessor stops construction, so a renamed Application method shows up
                // as soon as the descriptor is built.
                throw new IllegalStateException(ex.toString());
            }
            // The Java field name comes from the element name. For example, "AddressRangeStart"
            // gives "_addressRangeStart", which matches Application's private field.
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                java.lang.String.class, "_" + Character.toLowerCase(NAMES[ix].charAt(0)) + NAMES[ix].substring(1),
                NAMES[ix], org.exolab.castor.xml.NodeType.Element);
            temp.setImmutable(true);
            temp.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
                public java.lang.Object getValue( java.lang.Object object ) throws IllegalStateException
                {
                    try {
                        // Any reflection failure, including one thrown from inside the getter, is
                        // rethrown as IllegalStateException with the cause's text only.
                        return getter.invoke(object);
                    } catch (Exception ex) {
                        throw new IllegalStateException(ex.toString());
                    }
                }
                public void setValue( java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException
                {
                    try {
                        // The value is passed unchanged to the String setter.
                        setter.invoke(object, value);
                    } catch (Exception ex) {
                        throw new IllegalStateException(ex.toString());
                    }
                }
                public java.lang.Object newInstance(java.lang.Object parent) {
                    // No object is created for a String field; the whole value arrives through
                    // setValue.
                    return null;
                }
            });
            temp.setSchemaType("string");
            // Each element holds a single value, not a list.
            temp.setMultivalued(false);
            org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
            temp.setValidator(fieldValidator);
            addFieldDescriptor(temp);
            // The descriptor is added both as a field and in the sequence, so it takes its place
            // in NAMES order.
            addSequenceElement(temp);
        }
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identityField;
    }

    public Class getJavaClass() {
        return Application.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return null;
    }

    public java.lang.String getNameSpaceURI() {
        return null;
    }

    public TypeValidator getValidator() {
        // The descriptor acts as its own TypeValidator.
        return this;
    }

    public java.lang.String getXMLName() {
        return "Application";
    }

    public boolean isElementDefinition() {
        return true;
    }

}

/*
 * Castor class descriptor that maps the child elements of Param onto the string accessors of
 * Param. The constructor walks NAMES in order, looks up each getter and setter by reflection, and
 * registers one field descriptor per name as the next sequence element, so NAMES also fixes the
 * element order. Each field handler captures its own pair of methods, and reflection failures come
 * out as IllegalStateException.
 */
package com.brinono.cgate.cbus.pp.unitspec.descriptors;

import com.brinono.cgate.cbus.pp.unitspec.Param;

import java.lang.reflect.Method;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;

/**
 * Descriptor for the Param element: a sequence of optional String elements, each read and written
 * through the Param getter and setter of the same name. Protection is required.
 */
public class ParamDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Order matters, because it is the order of the sequence compositor; each entry must match a
     * Param getter and a setter taking one String.
     */
    private static final String[] NAMES = { "Name", "Type", "Address", "ArraySize", "BitSize", "BitAddress",
        "ArraySkip", "MinValue", "MaxValue", "Endian", "Protection", "ProgramMethod", "DefaultValue", "CurrentValue" };

    private org.exolab.castor.xml.XMLFieldDescriptor identityField;

    public ParamDescriptor() {
        super();
        setCompositorAsSequence();
        for (int ix = 0; ix < NAMES.length; ++ix) {
            // Final locals, so the anonymous handler built in this iteration captures this name's
            // methods.
            final Method getter, setter;
            try {
                // For "MinValue" this looks up getMinValue() and setMinValue(String); a missing
                // method aborts construction.
                getter = Param.class.getMethod("get" + NAMES[ix]);
                setter = Param.class.getMethod("set" + NAMES[ix], String.class);
            } catch (NoSuchMethodException ex) {
                throw new IllegalStateException(ex.toString());
            }
            // The field name lowercases the first letter and adds an underscore, so "ArraySize"
            // becomes "_arraySize", the field name in Param.
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                java.lang.String.class, "_" + Character.toLowerCase(NAMES[ix].charAt(0)) + NAMES[ix].substring(1),
                NAMES[ix], org.exolab.castor.xml.NodeType.Element);
            // Strings cannot be filled in place, which matches newInstance returning null below.
            temp.setImmutable(true);
            temp.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
                public java.lang.Object getValue( java.lang.Object object ) throws IllegalStateException
                {
                    // Any invocation error, including an exception thrown inside the getter or
                    // setter, reaches Castor as IllegalStateException carrying only ex.toString().
                    try {
                        return getter.invoke(object);
                    } catch (Exception ex) {
                        throw new IllegalStateException(ex.toString());
                    }
                }
                public void setValue( java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException
                {
                    try {
                        setter.invoke(object, value);
                    } catch (Exception ex) {
                        throw new IllegalStateException(ex.toString());
                    }
                }
                public java.lang.Object newInstance(java.lang.Object parent) {
                    return null;
                }
            });
            temp.setSchemaType("string");
            temp.setMultivalued(false);
            org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // Only Protection is required, with a minimum of one; the other names keep a validator
            // with its default settings.
            if (NAMES[ix].equals("Protection")) {
                temp.setRequired(true);
                fieldValidator.setMinOccurs(1);
            }
            temp.setValidator(fieldValidator);
            addFieldDescriptor(temp);
            addSequenceElement(temp);
        }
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
        return Param.class;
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
        return "Param";
    }

    public boolean isElementDefinition() {
        return true;
    }

}

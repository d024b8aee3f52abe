/*
 * Maps PropertyType content, a derivation of the OID type in the cbus namespace, for Castor XML.
 * The constructor registers two single String child elements in sequence, Name then Value. Each is
 * immutable, preserves whitespace, and has a handler that calls the model's plain getter and
 * setter. The selectors return the fixed class, type name and namespace, and the descriptor serves
 * as its own validator.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.PropertyType;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Extends the OID type descriptor. PropertyDescriptor builds on this type to describe the Property
 * element.
 */
public class PropertyTypeDescriptor extends OIDTypeDescriptor {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private boolean elementDefinition;
    /**
     * Never assigned in this class, so getIdentity delegates to the superclass.
     */
    private XMLFieldDescriptor identity;

    public PropertyTypeDescriptor() {
        super();
        // Records a fresh OID type descriptor as the base without flattening its fields into this
        // descriptor.
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.OIDTypeDescriptor());
        nsURI = "http://www.brinono.com/cis/schema/2001/cbus.xsd";
        xmlName = "PropertyType";
        elementDefinition = false;
        // Sequence compositor: Name must come before Value, matching the order of the
        // addSequenceElement calls below.
        setCompositorAsSequence();
        java.lang.String _xmlName = null;
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        FieldValidator _fieldValidator = null;
        // -- _name
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_name", "Name",
                NodeType.Element);
        // Marks the String field as immutable. Castor therefore builds the value from the element
        // text and passes it to setValue, which is why newInstance returns null.
        _xmlFieldDescriptor.setImmutable(true);
        org.exolab.castor.xml.XMLFieldHandler _nameHandler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                PropertyType target = (PropertyType) object;
                return target.getName();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    PropertyType target = (PropertyType) object;
                    // Single-valued, so each call replaces the stored name instead of appending to
                    // it.
                    target.setName((java.lang.String) value);
                } catch (java.lang.Exception ex) {
                    // Wrong-typed values surface here as IllegalStateException carrying only the
                    // cause's text.
                    throw new IllegalStateException(ex.toString());
                }
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return null;
            }
        };
        // Uses the built-in string schema type, unlike the class-name schema types of the list
        // fields in ProjectTypeDescriptor.
        _xmlFieldDescriptor.setSchemaType("string");
        _xmlFieldDescriptor.setHandler(_nameHandler);
        _xmlFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // No minOccurs is set here, unlike the required fields in RouteTypeDescriptor.
        _fieldValidator = new FieldValidator();
        {
            // -- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            _fieldValidator.setValidator(typeValidator);
            // Whitespace is kept exactly as read. For example, the text " on " stays " on ",
            // including both spaces.
            typeValidator.setWhiteSpace("preserve");
        }
        _xmlFieldDescriptor.setValidator(_fieldValidator);
        // -- _value
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_value", "Value",
                NodeType.Element);
        // Same immutable String handling as Name, used for the Value element.
        _xmlFieldDescriptor.setImmutable(true);
        org.exolab.castor.xml.XMLFieldHandler _valueHandler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                PropertyType target = (PropertyType) object;
                return target.getValue();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    PropertyType target = (PropertyType) object;
                    // Replaces the stored value with the element text.
                    target.setValue((java.lang.String) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return null;
            }
        };
        _xmlFieldDescriptor.setSchemaType("string");
        _xmlFieldDescriptor.setHandler(_valueHandler);
        _xmlFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_xmlFieldDescriptor);
        // Second in the sequence, so a Value element must come after the Name element.
        addSequenceElement(_xmlFieldDescriptor);
        _fieldValidator = new FieldValidator();
        {
            // -- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            _fieldValidator.setValidator(typeValidator);
            // Whitespace inside Value is also kept as read, without trimming or collapsing.
            typeValidator.setWhiteSpace("preserve");
        }
        _xmlFieldDescriptor.setValidator(_fieldValidator);
    }

    // --------------------/
    // - Method Selectors -/
    // -------------------/
    // -- -- -- -- org.exolab.castor.mapping.AccessMode getAccessMode() : --
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    // -- -- -- -- org.exolab.castor.mapping.FieldDescriptor getIdentity() :
    // --
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Always falls through to the superclass, because identity stays null here.
        if (identity == null)
            return super.getIdentity();
        return identity;
    }

    // -- -- -- -- java.lang.Class getJavaClass() : --
    @Override
    public java.lang.Class getJavaClass() {
        // Returns PropertyType, the model class that the handlers cast each target to.
        return com.brinono.cgate.tag.model.PropertyType.class;
    }

    // -- -- -- -- java.lang.String getNameSpacePrefix() : --
    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    // -- -- -- -- java.lang.String getNameSpaceURI() : --
    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    // -- -- -- -- org.exolab.castor.xml.TypeValidator getValidator() : --
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returns itself, so the two StringValidators above take part in validation.
        return this;
    }

    // -- -- -- -- java.lang.String getXMLName() : --
    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

    // -- -- -- -- boolean isElementDefinition() : --
    @Override
    public boolean isElementDefinition() {
        // Returns false: this describes a type, and PropertyDescriptor supplies the element.
        return elementDefinition;
    }

}// End Class:PropertyTypeDescriptor

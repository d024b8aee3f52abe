/*
 * Maps RouteType content, an OID-derived type in the cbus namespace, for Castor XML. The
 * constructor registers four single String child elements in sequence: Provider, FromAddress,
 * ToAddress and Description. The first three are required, with minOccurs 1, and Description is
 * optional. Every field is immutable, preserves whitespace, and uses a handler that calls the
 * model's getter and setter. The selectors return the fixed class, type name and namespace, and
 * the descriptor validates itself through the attached field validators.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.RouteType;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Extends the OID type descriptor. RouteDescriptor builds on this type for the Route element.
 */
public class RouteTypeDescriptor extends OIDTypeDescriptor {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private boolean elementDefinition;
    /**
     * Never assigned in this class, so getIdentity falls through to the superclass.
     */
    private XMLFieldDescriptor identity;

    public RouteTypeDescriptor() {
        super();
        // Records a fresh OID type descriptor as the base type without copying its fields.
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.OIDTypeDescriptor());
        nsURI = "http://www.brinono.com/cis/schema/2001/cbus.xsd";
        xmlName = "RouteType";
        elementDefinition = false;
        // Children must follow the order of the addSequenceElement calls below: Provider,
        // FromAddress, ToAddress, then Description. For example, ToAddress before FromAddress
        // breaks the sequence.
        setCompositorAsSequence();
        java.lang.String _xmlName = null;
        // Scratch locals reused by each of the four field blocks. A block must finish with its
        // descriptor and validator before the next block overwrites them.
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        FieldValidator _fieldValidator = null;
        // -- _provider
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_provider",
                "Provider", NodeType.Element);
        // Immutable String field: Castor builds the value from the text and passes it to setValue,
        // so newInstance returns null.
        _xmlFieldDescriptor.setImmutable(true);
        org.exolab.castor.xml.XMLFieldHandler _providerHandler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                RouteType target = (RouteType) object;
                return target.getProvider();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    RouteType target = (RouteType) object;
                    // Any failure, including a non-String value, is rethrown as
                    // IllegalStateException with the cause's text only.
                    target.setProvider((java.lang.String) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return null;
            }
        };
        _xmlFieldDescriptor.setSchemaType("string");
        _xmlFieldDescriptor.setHandler(_providerHandler);
        // Required. Together with minOccurs 1 below, this means a RouteType without a Provider
        // element fails validation.
        _xmlFieldDescriptor.setRequired(true);
        _xmlFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        _fieldValidator = new FieldValidator();
        // With minOccurs 1 the element must occur at least once. No maximum is set here, but the
        // field is single-valued.
        _fieldValidator.setMinOccurs(1);
        {
            // -- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            _fieldValidator.setValidator(typeValidator);
            // Whitespace is preserved, so for example " A " keeps its spaces when stored through
            // setProvider.
            typeValidator.setWhiteSpace("preserve");
        }
        _xmlFieldDescriptor.setValidator(_fieldValidator);
        // -- _fromAddress
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_fromAddress",
                "FromAddress", NodeType.Element);
        _xmlFieldDescriptor.setImmutable(true);
        // Same handler pattern for FromAddress, through getFromAddress and setFromAddress.
        org.exolab.castor.xml.XMLFieldHandler _fromAddressHandler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                RouteType target = (RouteType) object;
                return target.getFromAddress();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    RouteType target = (RouteType) object;
                    target.setFromAddress((java.lang.String) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return null;
            }
        };
        _xmlFieldDescriptor.setSchemaType("string");
        _xmlFieldDescriptor.setHandler(_fromAddressHandler);
        // FromAddress is required in the same way as Provider.
        _xmlFieldDescriptor.setRequired(true);
        _xmlFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_xmlFieldDescriptor);
        // Second sequence member, so FromAddress must follow Provider.
        addSequenceElement(_xmlFieldDescriptor);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        {
            // -- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            _fieldValidator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        _xmlFieldDescriptor.setValidator(_fieldValidator);
        // -- _toAddress
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_toAddress",
                "ToAddress", NodeType.Element);
        _xmlFieldDescriptor.setImmutable(true);
        // Same handler pattern for ToAddress, through getToAddress and setToAddress.
        org.exolab.castor.xml.XMLFieldHandler _toAddressHandler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                RouteType target = (RouteType) object;
                return target.getToAddress();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    RouteType target = (RouteType) object;
                    target.setToAddress((java.lang.String) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return null;
            }
        };
        _xmlFieldDescriptor.setSchemaType("string");
        _xmlFieldDescriptor.setHandler(_toAddressHandler);
        // ToAddress is also required, making three mandatory elements before the optional
        // Description.
        _xmlFieldDescriptor.setRequired(true);
        _xmlFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_xmlFieldDescriptor);
        // Third in the sequence, so ToAddress must come after FromAddress.
        addSequenceElement(_xmlFieldDescriptor);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(1);
        {
            // -- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            _fieldValidator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        _xmlFieldDescriptor.setValidator(_fieldValidator);
        // -- _description
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_description",
                "Description", NodeType.Element);
        _xmlFieldDescriptor.setImmutable(true);
        // Handler for Description, through getDescription and setDescription.
        org.exolab.castor.xml.XMLFieldHandler _descriptionHandler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                RouteType target = (RouteType) object;
                return target.getDescription();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    RouteType target = (RouteType) object;
                    target.setDescription((java.lang.String) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return null;
            }
        };
        _xmlFieldDescriptor.setSchemaType("string");
        _xmlFieldDescriptor.setHandler(_descriptionHandler);
        // No setRequired call, unlike the three fields above, so Description may be left out.
        _xmlFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // No minOccurs is set here, so this is the only RouteType field without the at-least-once
        // rule.
        _fieldValidator = new FieldValidator();
        {
            // -- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            _fieldValidator.setValidator(typeValidator);
            // Description text is also kept with its whitespace unchanged.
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
        // identity is null in this class, so this always returns the superclass identity.
        if (identity == null)
            return super.getIdentity();
        return identity;
    }

    // -- -- -- -- java.lang.Class getJavaClass() : --
    @Override
    public java.lang.Class getJavaClass() {
        // Returns RouteType, the class that every handler above casts its target to.
        return com.brinono.cgate.tag.model.RouteType.class;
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
        // Returns itself, so validation runs the required and minOccurs checks attached in the
        // constructor.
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
        // Returns false: this describes a type, and RouteDescriptor supplies the element.
        return elementDefinition;
    }

}// End
// Class:RouteTypeDescriptor

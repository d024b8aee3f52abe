/*
 * Maps CBusUnitsType objects to and from XML through Castor. The constructor builds one field
 * descriptor for each child element, in this order: Units, Calculator, FileVersion, Author, Status
 * and ApprovalDate. Each descriptor pairs an XML element name with a handler that reads or writes
 * the matching CBusUnitsType property, and each is registered both as a field and as the next
 * member of an ordered sequence. Units and Calculator are complex children that the handler
 * creates itself. The four text children are immutable strings checked by a whitespace-preserving
 * string validator. The getters at the end report the fixed type name, namespace and Java class
 * set up here.
 */
package com.brinono.cgate.cbus.units.descriptors;

import com.brinono.cgate.cbus.units.CBusUnitsType;

/**
 * Class CBusUnitsTypeDescriptor.
 */
public class CBusUnitsTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field namespaceUri
     */
    private java.lang.String namespaceUri;

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;

    /**
     * Field elementDefinition
     */
    private boolean elementDefinition;

    /**
     * Field identityField
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identityField;

    /**
     * Never assigned in this class, so getNameSpacePrefix always returns null.
     */
    private java.lang.String namespacePrefix;


      //----------------/
     //- Constructors -/
    //----------------/

    public CBusUnitsTypeDescriptor() {
        super();
        this.namespaceUri = "http://www.brinono.com/cis/schema/2002/cbusunits.xsd";
        this.xmlName = "CBusUnitsType";
        // False because this descriptor stands for the schema type rather than an element;
        // CBusUnitsDescriptor keeps its own flag set to true for the element.
        this.elementDefinition = false;

        //-- Set compositor type
        setCompositorAsSequence();

        // Both locals are reused for every child. Each descriptor is registered before temp is
        // reassigned, so every call that configures one child must come before the next new
        // XMLFieldDescriptorImpl; otherwise it would configure the wrong child.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  temp     = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator  = null;
        //-- initialize element descriptors

        //-- _units
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(com.brinono.cgate.cbus.units.Units.class, "_units", "Units", org.exolab.castor.xml.NodeType.Element);
        // Castor calls this anonymous handler in three ways: getValue when marshalling, setValue
        // when unmarshalling, and newInstance to create the child object before filling it.
        org.exolab.castor.xml.XMLFieldHandler handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                // The cast is not guarded. An object that is not a CBusUnitsType raises
                // ClassCastException directly from here, unlike setValue, which wraps its
                // failures.
                CBusUnitsType target = (CBusUnitsType) object;
                return target.getUnits();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                // Any failure is rethrown as IllegalStateException, including a value that is not
                // a Units and fails the cast. The new exception carries only the original message
                // text, so the original exception is not attached as its cause.
                try {
                    CBusUnitsType target = (CBusUnitsType) object;
                    target.setUnits( (com.brinono.cgate.cbus.units.Units) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            // Returns a fresh, empty Units for the unmarshaller to populate from the nested
            // elements; the parent argument is ignored.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new com.brinono.cgate.cbus.units.Units();
            }
        } );
        // For complex children the schema type is the fully qualified Java class name rather than
        // an XML Schema built-in name.
        temp.setSchemaType("com.brinono.cgate.cbus.units.Units");
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        // Single-valued, unlike the Revision child in FirmwareRevisionsTypeDescriptor, which is
        // marked multivalued and appends through addRevision.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        // Under the sequence compositor, the order of addSequenceElement calls fixes the order of
        // the child elements. Reordering these blocks therefore changes the expected document
        // layout.
        addSequenceElement(temp);

        //-- validation code for: _units
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // This FieldValidator gets no type validator and no minimum occurrence. None of the six
        // children in this class calls setRequired.
        temp.setValidator(fieldValidator);
        //-- _calculator
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(com.brinono.cgate.cbus.units.Calculator.class, "_calculator", "Calculator", org.exolab.castor.xml.NodeType.Element);
        // Same pattern as Units, for the Calculator child; the handler variable is reassigned
        // rather than redeclared.
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                CBusUnitsType target = (CBusUnitsType) object;
                return target.getCalculator();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    CBusUnitsType target = (CBusUnitsType) object;
                    target.setCalculator( (com.brinono.cgate.cbus.units.Calculator) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            // Returns an empty Calculator for the unmarshaller to fill; the parent argument is
            // ignored.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new com.brinono.cgate.cbus.units.Calculator();
            }
        } );
        temp.setSchemaType("com.brinono.cgate.cbus.units.Calculator");
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        addSequenceElement(temp);

        //-- validation code for: _calculator
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _fileVersion
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileVersion", "FileVersion", org.exolab.castor.xml.NodeType.Element);
        // Marked immutable because a String cannot be filled in after it is created; the value
        // comes from the element text instead.
        temp.setImmutable(true);
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                CBusUnitsType target = (CBusUnitsType) object;
                return target.getFileVersion();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    CBusUnitsType target = (CBusUnitsType) object;
                    target.setFileVersion( (java.lang.String) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                // Returns null because a text-only value has no container object to create in
                // advance.
                return null;
            }
        } );
        // "string" is the XML Schema built-in type, in contrast to the class names used for Units
        // and Calculator.
        temp.setSchemaType("string");
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        addSequenceElement(temp);

        //-- validation code for: _fileVersion
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // The inner block scope lets typeValidator be declared again for each string child
            // without a name clash.
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            // "preserve" keeps spaces, tabs and line breaks in the text exactly as read, instead
            // of replacing or collapsing them.
            typeValidator.setWhiteSpace("preserve");
        }
        temp.setValidator(fieldValidator);
        //-- _author
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_author", "Author", org.exolab.castor.xml.NodeType.Element);
        // Author follows the same immutable-string pattern as FileVersion, including the
        // whitespace-preserving validator.
        temp.setImmutable(true);
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                CBusUnitsType target = (CBusUnitsType) object;
                return target.getAuthor();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    CBusUnitsType target = (CBusUnitsType) object;
                    target.setAuthor( (java.lang.String) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                return null;
            }
        } );
        temp.setSchemaType("string");
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        addSequenceElement(temp);

        //-- validation code for: _author
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        temp.setValidator(fieldValidator);
        //-- _status
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_status", "Status", org.exolab.castor.xml.NodeType.Element);
        // Status repeats the same immutable-string pattern.
        temp.setImmutable(true);
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                CBusUnitsType target = (CBusUnitsType) object;
                return target.getStatus();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    CBusUnitsType target = (CBusUnitsType) object;
                    target.setStatus( (java.lang.String) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                return null;
            }
        } );
        temp.setSchemaType("string");
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        addSequenceElement(temp);

        //-- validation code for: _status
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        temp.setValidator(fieldValidator);
        //-- _approvalDate
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_approvalDate", "ApprovalDate", org.exolab.castor.xml.NodeType.Element);
        // ApprovalDate is mapped as a plain string with schema type "string", so no date parsing
        // happens in this descriptor.
        temp.setImmutable(true);
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                CBusUnitsType target = (CBusUnitsType) object;
                return target.getApprovalDate();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    CBusUnitsType target = (CBusUnitsType) object;
                    target.setApprovalDate( (java.lang.String) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                return null;
            }
        } );
        temp.setSchemaType("string");
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        addSequenceElement(temp);

        //-- validation code for: _approvalDate
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        // ApprovalDate was added last, so it is the final element of the sequence.
        temp.setValidator(fieldValidator);
    } //-- com.brinono.cgate.cbus.units.descriptors.CBusUnitsTypeDescriptor()



      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     * 
     * @return AccessMode
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        // No access mode is declared for this type.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getIdentity
     * 
     * @return FieldDescriptor
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // identityField is never assigned, so this returns null. CBusUnitsDescriptor falls back to
        // this method when its own identity field is unset.
        return identityField;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass
     * 
     * @return Class
     */
    public java.lang.Class getJavaClass()
    {
        // Reports the type class CBusUnitsType, while CBusUnitsDescriptor reports CBusUnits for
        // the element.
        return com.brinono.cgate.cbus.units.CBusUnitsType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix
     * 
     * @return String
     */
    public java.lang.String getNameSpacePrefix()
    {
        return namespacePrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI
     * 
     * @return String
     */
    public java.lang.String getNameSpaceURI()
    {
        return namespaceUri;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator
     * 
     * @return TypeValidator
     */
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor serves as its own TypeValidator, which relies on XMLClassDescriptorImpl
        // implementing that interface.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName
     * 
     * @return String
     */
    public java.lang.String getXMLName()
    {
        // Returns the type name set in the constructor, not the element name CBusUnits.
        return xmlName;
    } //-- java.lang.String getXMLName() 

    /**
     * Method isElementDefinition
     * 
     * @return boolean
     */
    public boolean isElementDefinition()
    {
        return elementDefinition;
    } //-- boolean isElementDefinition() 

}

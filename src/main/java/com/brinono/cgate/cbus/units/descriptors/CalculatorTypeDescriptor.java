/*
 * Maps CalculatorType to XML through Castor as an ordered sequence of three int elements:
 * MaxSupplyCurrent, MinImpedance and MaxImpedance. Each child gets a descriptor whose handler
 * converts between the primitive property and a boxed Integer. On reading, getValue returns null
 * when the matching has method reports the value unset. On writing, setValue skips null, so the
 * primitive keeps its current value. Every child is marked required with at least one occurrence
 * and carries an IntValidator whose bounds span the whole int range.
 */
package com.brinono.cgate.cbus.units.descriptors;

import com.brinono.cgate.cbus.units.CalculatorType;

import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;

public class CalculatorTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


    /**
     * Field identityField
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identityField;
    /**
     * Never assigned in this class, so getNameSpacePrefix always returns null.
     */
    private java.lang.String namespacePrefix;
    private java.lang.String namespaceUri;
    private java.lang.String xmlName;
    private boolean elementDefinition;

    public CalculatorTypeDescriptor() {
        super();
        this.namespaceUri = "http://www.brinono.com/cis/schema/2002/cbusunits.xsd";
        this.xmlName = "CalculatorType";
        // False because this describes the schema type; CalculatorDescriptor sets its own flag to
        // true for the element.
        this.elementDefinition = false;

        //-- Set compositor type
        setCompositorAsSequence();

        // Reused for each child, so all configuration of one child must finish before temp is
        // reassigned to the next.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  temp     = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator  = null;
        //-- initialize element descriptors

        //-- _maxSupplyCurrent
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_maxSupplyCurrent", "MaxSupplyCurrent", org.exolab.castor.xml.NodeType.Element);
        // Integer.TYPE above declares the Java property as a primitive int, so this handler boxes
        // and unboxes in both directions.
        org.exolab.castor.xml.XMLFieldHandler handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                CalculatorType target = (CalculatorType) object;
                // Unset values read as null instead of the int default 0. For example, if
                // setMaxSupplyCurrent was never called on a CalculatorType, getValue yields null
                // here.
                if (!target.hasMaxSupplyCurrent()) { return null; }
                // Boxed because the handler interface exchanges values as Object.
                return new Integer(target.getMaxSupplyCurrent());
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    CalculatorType target = (CalculatorType) object;
                    // ignore null values for non optional primitives
                    if (value == null) { return; }
                    
                    // A value that is not an Integer fails this cast and surfaces as
                    // IllegalStateException from the catch below. A null never reaches this line
                    // because of the check above.
                    target.setMaxSupplyCurrent( ((Integer)value).intValue());
                } catch (Exception ex) {
                    // Only the exception text is kept; the original exception is not attached as
                    // the cause.
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                // Returns null because a primitive int has no object to create in advance; the
                // value comes from the element text.
                return null;
            }
        } );
        temp.setSchemaType("int");
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        // Marked required, which pairs with the minimum of one occurrence set in the validator
        // below.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        addSequenceElement(temp);

        //-- validation code for: _maxSupplyCurrent
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Requires at least one MaxSupplyCurrent element.
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.IntValidator typeValidator = new org.exolab.castor.xml.validators.IntValidator();
            fieldValidator.setValidator(typeValidator);
            // The bounds cover every int, so no range beyond the int type itself is enforced. For
            // example, 0, -5 and 2147483647 all lie inside them.
            typeValidator.setMinInclusive(Integer.MIN_VALUE);
            typeValidator.setMaxInclusive(Integer.MAX_VALUE);
        }
        temp.setValidator(fieldValidator);
        //-- _minImpedance
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Integer.TYPE, "_minImpedance", "MinImpedance", org.exolab.castor.xml.NodeType.Element);
         // MinImpedance repeats the MaxSupplyCurrent pattern: an unset value reads as null, a null
         // write is ignored, and the element is required.
         handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                CalculatorType target = (CalculatorType) object;
                if (!target.hasMinImpedance()) { return null; }
                return new Integer(target.getMinImpedance());
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    CalculatorType target = (CalculatorType) object;
                    // ignore null values for non optional primitives
                    if (value == null) { return; }
                    
                    target.setMinImpedance( ((Integer)value).intValue());
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                return null;
            }
        } );
        temp.setSchemaType("int");
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        addSequenceElement(temp);

        //-- validation code for: _minImpedance
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.IntValidator typeValidator = new org.exolab.castor.xml.validators.IntValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setMinInclusive(Integer.MIN_VALUE);
            typeValidator.setMaxInclusive(Integer.MAX_VALUE);
        }
        temp.setValidator(fieldValidator);
        //-- _maxImpedance
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Integer.TYPE, "_maxImpedance", "MaxImpedance", org.exolab.castor.xml.NodeType.Element);
         // MaxImpedance follows the same pattern and is the third and last element of the
         // sequence.
         handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                CalculatorType target = (CalculatorType) object;
                if (!target.hasMaxImpedance()) { return null; }
                return new Integer(target.getMaxImpedance());
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    CalculatorType target = (CalculatorType) object;
                    // ignore null values for non optional primitives
                    if (value == null) { return; }
                    
                    target.setMaxImpedance( ((Integer)value).intValue());
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                return null;
            }
        } );
        temp.setSchemaType("int");
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        addSequenceElement(temp);

        //-- validation code for: _maxImpedance
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.IntValidator typeValidator = new org.exolab.castor.xml.validators.IntValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setMinInclusive(Integer.MIN_VALUE);
            typeValidator.setMaxInclusive(Integer.MAX_VALUE);
        }
        // After this call the sequence holds three elements, in the order they were added.
        temp.setValidator(fieldValidator);
    } 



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
    } 

    /**
     * Method getIdentity
     * 
     * @return FieldDescriptor
     */
    public FieldDescriptor getIdentity()
    {
        // identityField is never assigned, so this returns null. CalculatorDescriptor falls back
        // to this method when its own identity field is unset.
        return identityField;
    } 

    /**
     * Method getJavaClass
     * 
     * @return Class
     */
    public Class getJavaClass()
    {
        // Reports the type class CalculatorType, while CalculatorDescriptor reports Calculator.
        return com.brinono.cgate.cbus.units.CalculatorType.class;
    } 

    /**
     * Method getNameSpacePrefix
     * 
     * @return String
     */
    public String getNameSpacePrefix()
    {
        return namespacePrefix;
    } 

    /**
     * Method getNameSpaceURI
     * 
     * @return String
     */
    public String getNameSpaceURI()
    {
        return namespaceUri;
    }

    /**
     * Method getValidator
     * 
     * @return TypeValidator
     */
    public TypeValidator getValidator()
    {
        // The descriptor acts as its own TypeValidator.
        return this;
    } 

    /**
     * Method getXMLName
     * 
     * @return String
     */
    public String getXMLName()
    {
        return xmlName;
    } 

    /**
     * Method isElementDefinition
     * 
     * @return boolean
     */
    public boolean isElementDefinition()
    {
        return elementDefinition;
    } 

}

/*
 * Describes to the Castor XML framework how a PatchType object maps to the PatchType complex type
 * in the patchinfo namespace, so PatchType values can be marshalled to and unmarshalled from XML.
 * The constructor registers five child elements in a fixed sequence. Each element gets a handler
 * that reads or writes the matching PatchType property, and a validator that enforces occurrence
 * and value rules. The getters then report the class, namespace and XML name that describe the
 * type. All mapping state is built once in the constructor, and nothing in this class changes it
 * afterwards.
 */
package com.brinono.cgate.cbus.pp.patchinfo.descriptors;

import com.brinono.cgate.cbus.pp.patchinfo.PatchType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class PatchTypeDescriptor
extends XMLClassDescriptorImpl {

    /**
     * Nothing in this class assigns nsPrefix, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    /**
     * False because PatchType is described as a named complex type rather than an element; the
     * Patches element descriptor sets its own flag to true.
     */
    private boolean isElement;
    /**
     * Never assigned here, so getIdentity returns null and PatchType has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    public PatchTypeDescriptor()
    {
        super();
        nsURI = "http://www.brinono.com/cis/schema/2004/patchinfo.xsd";
        xmlName = "PatchType";
        isElement = false;
        // With a sequence compositor, the child elements must appear in the order they are added
        // with addSequenceElement below: PatchVersion, PatchDescription, PatchFileName,
        // ProjectName, PatchSpecial. Reordering those blocks changes the expected XML order.
        this.setCompositorAsSequence();
        // One set of working variables is reused for every field. Each block reassigns them, so a
        // block must finish configuring its own descriptor before the next block overwrites
        // fieldDescriptor.
        XMLFieldDescriptorImpl  fieldDescriptor          = null;
        FieldValidator          fieldValidator           = null;
        XMLFieldHandler         fieldHandler             = null;
        StringValidator         temp_stringValidator     = null;
        BooleanValidator        temp_defaultBoolValidator= null;


        // -- _patchVersion
        fieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_patchVersion", "PatchVersion", NodeType.Element);
        // A String cannot be changed in place, so the field is flagged immutable and a new value
        // is always assigned through the handler's setValue.
        fieldDescriptor.setImmutable(true);
        fieldHandler = (new XMLFieldHandler() {
            // Returns whatever getPatchVersion holds, including null.
            public Object getValue(Object object)
                    throws IllegalStateException
                {
                    PatchType target = (PatchType) object;
                    return target.getPatchVersion();
                }
                public void setValue(Object object, Object value)
                    throws IllegalStateException, IllegalArgumentException
                {
                    // Any failure, such as a ClassCastException when value is not a String, is
                    // rethrown as IllegalStateException carrying only the original exception's
                    // text.
                    try {
                        PatchType target = (PatchType) object;
                        target.setPatchVersion( (java.lang.String) value);
                    } catch (Exception ex) {
                        throw new IllegalStateException(ex.toString());
                    }
                }
                // No object is created here; unlike the Patch list in PatchesTypeDescriptor, the
                // String value is handed whole to setValue.
                public Object newInstance(Object parent) {
                    return null;
                }
            } );
        fieldDescriptor.setSchemaType("string");
        fieldDescriptor.setHandler(fieldHandler);
        fieldDescriptor.setNameSpaceURI("http://www.brinono.com/cis/schema/2004/patchinfo.xsd");
        // Required, together with minOccurs 1 below, means a PatchType without a PatchVersion
        // element fails validation.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);
        // Adding it to the sequence first fixes PatchVersion as the first child element.
        addSequenceElement(fieldDescriptor);

        //-- validation code for: _patchVersion
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            temp_stringValidator = new StringValidator();
            // With preserve, the text is kept exactly as written, so leading, trailing and
            // repeated spaces survive into the stored value.
            temp_stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(temp_stringValidator);
        }
        // The validator is attached only after its settings are complete; the same pattern repeats
        // for each field below.
        fieldDescriptor.setValidator(fieldValidator);
        // -- _patchDescription
        fieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_patchDescription", "PatchDescription", NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldHandler = (new XMLFieldHandler() {
            public Object getValue(Object object)
                    throws IllegalStateException
                {
                    PatchType target = (PatchType) object;
                    return target.getPatchDescription();
                }
                public void setValue(Object object, Object value)
                    throws IllegalStateException, IllegalArgumentException
                {
                    try {
                        PatchType target = (PatchType) object;
                        target.setPatchDescription( (java.lang.String) value);
                    } catch (Exception ex) {
                        throw new IllegalStateException(ex.toString());
                    }
                }
                public Object newInstance(Object parent) {
                    return null;
                }
            } );
        fieldDescriptor.setSchemaType("string");
        fieldDescriptor.setHandler(fieldHandler);
        fieldDescriptor.setNameSpaceURI("http://www.brinono.com/cis/schema/2004/patchinfo.xsd");
        // Same required rule as PatchVersion: a missing PatchDescription element fails validation.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);
        // Second element in the sequence.
        addSequenceElement(fieldDescriptor);

        //-- validation code for: _patchDescription
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            temp_stringValidator = new StringValidator();
            temp_stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(temp_stringValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _patchFileName
        fieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_patchFileName", "PatchFileName", NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldHandler = (new XMLFieldHandler() {
            public Object getValue(Object object)
                    throws IllegalStateException
                {
                    PatchType target = (PatchType) object;
                    return target.getPatchFileName();
                }
                public void setValue(Object object, Object value)
                    throws IllegalStateException, IllegalArgumentException
                {
                    try {
                        PatchType target = (PatchType) object;
                        target.setPatchFileName( (java.lang.String) value);
                    } catch (Exception ex) {
                        throw new IllegalStateException(ex.toString());
                    }
                }
                public Object newInstance(Object parent) {
                    return null;
                }
            } );
        fieldDescriptor.setSchemaType("string");
        fieldDescriptor.setHandler(fieldHandler);
        fieldDescriptor.setNameSpaceURI("http://www.brinono.com/cis/schema/2004/patchinfo.xsd");
        // PatchFileName is required as well, with minOccurs 1 below.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);
        // Third element in the sequence.
        addSequenceElement(fieldDescriptor);

        //-- validation code for: _patchFileName
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            temp_stringValidator = new StringValidator();
            temp_stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(temp_stringValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _projectName
        fieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_projectName", "ProjectName", NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldHandler = (new XMLFieldHandler() {
            public Object getValue(Object object)
                    throws IllegalStateException
                {
                    PatchType target = (PatchType) object;
                    return target.getProjectName();
                }
                public void setValue(Object object, Object value)
                    throws IllegalStateException, IllegalArgumentException
                {
                    try {
                        PatchType target = (PatchType) object;
                        target.setProjectName( (java.lang.String) value);
                    } catch (Exception ex) {
                        throw new IllegalStateException(ex.toString());
                    }
                }
                public Object newInstance(Object parent) {
                    return null;
                }
            } );
        fieldDescriptor.setSchemaType("string");
        fieldDescriptor.setHandler(fieldHandler);
        fieldDescriptor.setNameSpaceURI("http://www.brinono.com/cis/schema/2004/patchinfo.xsd");
        // Unlike the three fields before it, ProjectName is not marked required and its validator
        // sets no minOccurs, so it may be left out.
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);
        // Fourth element in the sequence.
        addSequenceElement(fieldDescriptor);

        //-- validation code for: _projectName
        fieldValidator = new FieldValidator();
        { //-- local scope
            temp_stringValidator = new StringValidator();
            temp_stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(temp_stringValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _patchSpecial
        fieldDescriptor = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_patchSpecial", "PatchSpecial", NodeType.Element);
        // PatchSpecial is a primitive boolean and cannot hold null, so the handler uses
        // hasPatchSpecial to tell an unset value apart from false.
        fieldHandler = (new XMLFieldHandler() {
            public Object getValue(Object object)
                    throws IllegalStateException
                {
                    PatchType target = (PatchType) object;
                    // An unset value returns null instead of false, so an object whose
                    // PatchSpecial was never set is not reported as false.
                    if(!target.hasPatchSpecial()) {
                        return null;
                    }
                    // Boxes the primitive: true gives Boolean.TRUE and false gives Boolean.FALSE.
                    if(target.getPatchSpecial() == true) return Boolean.TRUE;
                    return Boolean.FALSE;
                }
                public void setValue(Object object, Object value)
                    throws IllegalStateException, IllegalArgumentException
                {
                    try {
                        PatchType target = (PatchType) object;
                        // if null, use delete method for optional primitives
                        if (value == null) {
                            // deletePatchSpecial clears the set state, so a later getValue returns
                            // null again.
                            target.deletePatchSpecial();
                            return;
                        }
                        // A Boolean such as Boolean.TRUE is unboxed to true and stored.
                        target.setPatchSpecial( ((Boolean)value).booleanValue());
                    } catch (Exception ex) {
                        throw new IllegalStateException(ex.toString());
                    }
                }
                public Object newInstance(Object parent) {
                    return null;
                }
            } );
        // Checked as a schema boolean by the BooleanValidator below.
        fieldDescriptor.setSchemaType("boolean");
        fieldDescriptor.setHandler(fieldHandler);
        fieldDescriptor.setNameSpaceURI("http://www.brinono.com/cis/schema/2004/patchinfo.xsd");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);
        // Last element in the sequence, after ProjectName.
        addSequenceElement(fieldDescriptor);

        //-- validation code for: _patchSpecial
        fieldValidator = new FieldValidator();
        { //-- local scope
            // No minOccurs is set, so PatchSpecial is optional like ProjectName.
            temp_defaultBoolValidator = new BooleanValidator();
            fieldValidator.setValidator(temp_defaultBoolValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
    } //-- PatchTypeDescriptor()



    /**
     * Returns null, so no access mode is declared for PatchType.
     */
    public AccessMode getAccessMode()
    {
        return null;
    }//-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return identity;
    }//-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Links this descriptor to the PatchType class it describes.
     */
    public java.lang.Class getJavaClass()
    {
        return com.brinono.cgate.cbus.pp.patchinfo.PatchType.class;
    }//-- java.lang.Class getJavaClass() 

    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    }//-- java.lang.String getNameSpacePrefix() 

    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }//-- java.lang.String getNameSpaceURI() 

    /**
     * The descriptor is its own TypeValidator, so validating a PatchType runs the field validators
     * registered in the constructor.
     */
    public TypeValidator getValidator()
    {
        return this;
    }//-- org.exolab.castor.xml.TypeValidator getValidator() 

    public java.lang.String getXMLName()
    {
        return xmlName;
    }//-- java.lang.String getXMLName() 

    public boolean isElementDefinition()
    {
        return isElement;
    }//-- boolean isElementDefinition() 

}

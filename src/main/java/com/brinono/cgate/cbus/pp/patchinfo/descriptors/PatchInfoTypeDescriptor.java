/*
 * Builds the Castor mapping for the PatchInfoType content model: a required PatchInfoVersion
 * string element followed by a required PatchTargets element. The constructor creates one field
 * descriptor per child, each with an anonymous handler that reads and writes the matching
 * PatchInfoType property. It registers each descriptor both as a field and as the next sequence
 * element. The getters return values set in the constructor, and getValidator returns the
 * descriptor itself, so its field validators drive the checking of an instance.
 */
package com.brinono.cgate.cbus.pp.patchinfo.descriptors;

import com.brinono.cgate.cbus.pp.patchinfo.PatchInfoType;
import com.brinono.cgate.cbus.pp.patchinfo.PatchTargets;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class descriptor for class PatchInfoType
 * 
 * @see com.brinono.cgate.cbus.pp.patchinfo.PatchInfoType
 */
public class PatchInfoTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Held per class and read by the getters below; only the first three are assigned, in the
     * constructor.
     */
    private String nameSpaceURI;
    private String xmlName;
    private boolean elementDefinition;
    private String nameSpacePrefix;
    private XMLFieldDescriptor identity;
    
    
    public PatchInfoTypeDescriptor() {
        super();
        nameSpaceURI = "http://www.brinono.com/cis/schema/2004/patchinfo.xsd";
        xmlName = "PatchInfoType";
        // false marks this as a schema type used by elements such as PatchInfo, not an element of
        // its own.
        elementDefinition = false;
        // Under a sequence compositor the children must appear in the order of the
        // addSequenceElement calls below: PatchInfoVersion, then PatchTargets.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl         desc           = null;
        XMLFieldHandler                handler        = null;
        FieldValidator                 fieldValidator = null;
        //-- initialize element descriptors
        
        //-- _patchInfoVersion
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_patchInfoVersion", "PatchInfoVersion", NodeType.Element);
        // String values are immutable, so the field is flagged as such and its value is only
        // replaced as a whole through setValue.
        desc.setImmutable(true);
        handler = (new XMLFieldHandler() {
            public Object getValue( final Object object ) throws IllegalStateException
            {
                final PatchInfoType target = (PatchInfoType) object;
                return target.getPatchInfoVersion();
            }
            public void setValue( final Object object, final Object value) throws IllegalStateException, IllegalArgumentException
            {
                // A wrong object or value type raises ClassCastException here, and any failure
                // reaches the caller as an IllegalStateException carrying the original exception's
                // text.
                try {
                    final PatchInfoType target = (PatchInfoType) object;
                    target.setPatchInfoVersion( (java.lang.String) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            // Returning null means no object is created for this child; the String comes from the
            // element text.
            public Object newInstance(final Object parent) {
                return null;
            }
        } );
        desc.setSchemaType("string");
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2004/patchinfo.xsd");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new FieldValidator();
        { //-- local scope
            // minOccurs 1, together with setRequired above, makes a missing PatchInfoVersion
            // element fail validation.
            fieldValidator.setMinOccurs(1);
            final StringValidator typeValidator = new StringValidator();
            fieldValidator.setValidator(typeValidator);
            // preserve keeps the text exactly as read, so " 2.0 " is stored with its spaces.
            typeValidator.setWhiteSpace("preserve");
        }
        desc.setValidator(fieldValidator);
        //-- _patchTargets
        desc = new XMLFieldDescriptorImpl(PatchTargets.class, "_patchTargets", "PatchTargets", NodeType.Element);
        handler = (new XMLFieldHandler() {
            public Object getValue( final Object object ) throws IllegalStateException
            {
                final PatchInfoType target = (PatchInfoType) object;
                return target.getPatchTargets();
            }
            public void setValue( final Object object, final Object value) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    final PatchInfoType target = (PatchInfoType) object;
                    target.setPatchTargets( (PatchTargets) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            // PatchTargets is a complex element, unlike the string child. The unmarshaller
            // therefore gets an empty PatchTargets here and fills it from the nested elements
            // before setValue attaches it.
            public Object newInstance(final Object parent) {
                return new PatchTargets();
            }
        } );
        desc.setSchemaType("com.brinono.cgate.cbus.pp.patchinfo.PatchTargets");
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2004/patchinfo.xsd");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new FieldValidator();
        { //-- local scope
            // Only a minimum count is set; the content of PatchTargets is left to its own
            // descriptor.
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
    }
    
    public AccessMode getAccessMode() {
        return null;
    }
    
    public Class getJavaClass() {
        return PatchInfoType.class;
    }
    
    public String getNameSpacePrefix() {
        return nameSpacePrefix;
    }
    
    public String getNameSpaceURI() {
        return nameSpaceURI;
    }
    
    public TypeValidator getValidator() {
        return this;
    }
    
    public String getXMLName() {
        return xmlName;
    }
    
    public boolean isElementDefinition() {
        return elementDefinition;
    }
    
    public FieldDescriptor getIdentity() {
        // Nothing in this class assigns identity, so this returns null; PatchInfoDescriptor falls
        // back to this method.
        return identity;
    }
}

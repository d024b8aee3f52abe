/*
 * Builds the Castor mapping for PatchTargetsType, whose content is a sequence of one or more
 * PatchTarget elements. The constructor registers a single multivalued field. Its handler creates
 * an empty PatchTarget for each element read, appends each one through addPatchTarget, and clears
 * the list through removeAllPatchTarget. The getters report the names fixed here, and the
 * descriptor validates instances itself.
 */
package com.brinono.cgate.cbus.pp.patchinfo.descriptors;

import com.brinono.cgate.cbus.pp.patchinfo.PatchTarget;
import com.brinono.cgate.cbus.pp.patchinfo.PatchTargetsType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class descriptor for class PatchTargetsType
 * 
 * @see com.brinono.cgate.cbus.pp.patchinfo.PatchTargetsType
 */
public class PatchTargetsTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Own naming state read by the getters; the constructor sets the first three.
     */
    private String nameSpaceURI;
    private String xmlName;
    private boolean elementDefinition;
    private String nameSpacePrefix;
    private XMLFieldDescriptor identity;
    
    
    public PatchTargetsTypeDescriptor() {
        super();
        nameSpaceURI = "http://www.brinono.com/cis/schema/2004/patchinfo.xsd";
        xmlName = "PatchTargetsType";
        // false means this describes the type; the PatchTargets element comes from
        // PatchTargetsDescriptor.
        elementDefinition = false;
        setCompositorAsSequence();
        XMLFieldDescriptorImpl         desc           = null;
        XMLFieldHandler                handler        = null;
        FieldValidator                 fieldValidator = null;
        //-- initialize element descriptors
        
        //-- _patchTargetList
        desc = new XMLFieldDescriptorImpl(PatchTarget.class, "_patchTargetList", "PatchTarget", NodeType.Element);
        handler = (new XMLFieldHandler() {
            public Object getValue( final Object object ) throws IllegalStateException
            {
                PatchTargetsType target = (PatchTargetsType) object;
                return target.getPatchTarget();
            }
            public void setValue( final Object object, final Object value) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    PatchTargetsType target = (PatchTargetsType) object;
                    // The field is multivalued, so setValue is called once per PatchTarget element
                    // and appends rather than replaces: three elements produce three
                    // addPatchTarget calls.
                    target.addPatchTarget( (PatchTarget) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            // resetValue lets Castor clear all targets at once through removeAllPatchTarget.
            public void resetValue(final Object object) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    final PatchTargetsType target = (PatchTargetsType) object;
                    target.removeAllPatchTarget();
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            // Each PatchTarget element starts from a new empty object, which its own descriptor
            // fills before setValue appends it.
            public Object newInstance(final Object parent) {
                return new PatchTarget();
            }
        } );
        desc.setSchemaType("com.brinono.cgate.cbus.pp.patchinfo.PatchTarget");
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2004/patchinfo.xsd");
        desc.setRequired(true);
        // Multivalued means the element may repeat within the sequence instead of appearing once.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new FieldValidator();
        { //-- local scope
            // At least one PatchTarget is needed; no maximum is set, so any larger count is
            // accepted.
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
    }
    
    public AccessMode getAccessMode() {
        return null;
    }
    
    public Class getJavaClass() {
        return PatchTargetsType.class;
    }
    
    public String getNameSpacePrefix() {
        return nameSpacePrefix;
    }
    
    public String getNameSpaceURI() {
        return nameSpaceURI;
    }
    
    public TypeValidator getValidator() {
        // Returning itself lets Castor validate a PatchTargetsType against the field validator
        // registered above, including the one-target minimum.
        return this;
    }
    
    public String getXMLName() {
        return xmlName;
    }
    
    public boolean isElementDefinition() {
        return elementDefinition;
    }
    
    public FieldDescriptor getIdentity() {
        return identity;
    }
}

/*
 * Describes to Castor how a PatchesType object maps to the PatchesType complex type: a sequence
 * holding any number of Patch child elements. Its one field handler links that repeated element to
 * the object's Patch list. The handler creates a new Patch for each element read, appends it, and
 * clears the list on reset. The getters report namespace, XML name and class, and
 * PatchesDescriptor builds on this class for the Patches element.
 */
package com.brinono.cgate.cbus.pp.patchinfo.descriptors;

import com.brinono.cgate.cbus.pp.patchinfo.PatchesType;

/**
 * Class PatchesTypeDescriptor.
 */
public class PatchesTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private boolean isElement;
    /**
     * Never assigned in this class, so getIdentity returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public PatchesTypeDescriptor() {
        super();
        nsURI = "http://www.brinono.com/cis/schema/2004/patchinfo.xsd";
        xmlName = "PatchesType";
        isElement = false;
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.XMLFieldHandler fieldHandler = null;


        // -- _patchList
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(com.brinono.cgate.cbus.pp.patchinfo.Patch.class, "_patchList", "Patch", org.exolab.castor.xml.NodeType.Element);
        fieldHandler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue(Object object)
                    throws IllegalStateException
                {
                    // Returns whatever getPatch gives for the whole field rather than a single
                    // Patch.
                    PatchesType target = (PatchesType) object;
                    return target.getPatch();
                }
                public void setValue(Object object, Object value)
                    throws IllegalStateException, IllegalArgumentException
                {
                    try {
                        PatchesType target = (PatchesType) object;
                        // Each call appends one Patch, so three Patch elements in the XML lead to
                        // three addPatch calls.
                        target.addPatch( (com.brinono.cgate.cbus.pp.patchinfo.Patch) value);
                    } catch (Exception ex) {
                        throw new IllegalStateException(ex.toString());
                    }
                }
                public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
                    try {
                        PatchesType target = (PatchesType) object;
                        // Empties the list, so a reset followed by new setValue calls does not
                        // keep earlier Patch entries.
                        target.removeAllPatch();
                    } catch (Exception ex) {
                        throw new IllegalStateException(ex.toString());
                    }
                }
                public Object newInstance(Object parent) {
                    // Supplies a new, empty Patch to be filled from a Patch element; without it
                    // the handler would have no instance to populate.
                    return new com.brinono.cgate.cbus.pp.patchinfo.Patch();
                }
            } );
        // The schema type is the Patch class name because Patch is itself a mapped complex class,
        // not a simple XML type.
        fieldDescriptor.setSchemaType("com.brinono.cgate.cbus.pp.patchinfo.Patch");
        fieldDescriptor.setHandler(fieldHandler);
        fieldDescriptor.setNameSpaceURI("http://www.brinono.com/cis/schema/2004/patchinfo.xsd");
        // Multivalued lets the Patch element repeat, with each occurrence passed through setValue.
        fieldDescriptor.setMultivalued(true);
        addFieldDescriptor(fieldDescriptor);
        addSequenceElement(fieldDescriptor);

        //-- validation code for: _patchList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Zero Patch elements is valid, so an empty PatchesType passes validation; no maximum
            // is set.
            fieldValidator.setMinOccurs(0);
        }
        fieldDescriptor.setValidator(fieldValidator);
    } //-- PatchesTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     * 
     * 
     * 
     * @return AccessMode
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getIdentity
     * 
     * 
     * 
     * @return FieldDescriptor
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass
     * 
     * 
     * 
     * @return Class
     */
    public java.lang.Class getJavaClass(
    ) {
        // PatchesDescriptor overrides this to report the Patches class instead.
        return com.brinono.cgate.cbus.pp.patchinfo.PatchesType.class;
    }

    /**
     * Method getNameSpacePrefix
     * 
     * 
     * 
     * @return String
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI
     * 
     * 
     * 
     * @return String
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator
     * 
     * 
     * 
     * @return TypeValidator
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // Validation of a PatchesType uses this descriptor itself, with the minOccurs rule
        // registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName
     * 
     * 
     * 
     * @return String
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

    /**
     * Method isElementDefinition
     * 
     * 
     * 
     * @return boolean
     */
    public boolean isElementDefinition(
    ) {
        return isElement;
    }

}

/*
 * Describes the top-level Patches element, which reuses the PatchesType content model. Calling
 * super() registers the repeated Patch child; this class only changes the XML name to Patches,
 * marks it as an element and maps it to the Patches class.
 */
package com.brinono.cgate.cbus.pp.patchinfo.descriptors;

/**
 * Class PatchesDescriptor.
 */
public class PatchesDescriptor extends com.brinono.cgate.cbus.pp.patchinfo.descriptors.PatchesTypeDescriptor {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private boolean isElement;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public PatchesDescriptor() {
        super();
        // Records a separate PatchesTypeDescriptor as the base type without copying its fields,
        // since super() has already registered them on this descriptor.
        setExtendsWithoutFlatten(new com.brinono.cgate.cbus.pp.patchinfo.descriptors.PatchesTypeDescriptor());
        nsURI = "http://www.brinono.com/cis/schema/2004/patchinfo.xsd";
        xmlName = "Patches";
        // True, unlike PatchesType, so Patches is described as an element rather than a named
        // type.
        isElement = true;
    }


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
        // Uses its own identity when one is set; otherwise it falls back to the
        // PatchesTypeDescriptor answer.
        return identity == null ? super.getIdentity() : identity;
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
        // Maps the element to Patches rather than PatchesType, which the inherited getter would
        // report.
        return com.brinono.cgate.cbus.pp.patchinfo.Patches.class;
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

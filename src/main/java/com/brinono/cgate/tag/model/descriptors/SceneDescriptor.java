/*
 * Describes the Scene element for Castor. It reuses every field mapping of SceneTypeDescriptor and
 * sets its own name to "Scene", its namespace to the cbus namespace, and its element flag to true.
 */
package com.brinono.cgate.tag.model.descriptors;

import org.exolab.castor.xml.XMLFieldDescriptor;

public class SceneDescriptor extends SceneTypeDescriptor {

    /**
     * These private fields shadow the parent's. Only nsPrefix and identity are left unassigned
     * here, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private boolean elementDefinition;
    private XMLFieldDescriptor identity;

    public SceneDescriptor() {
        super();
        // Records a fresh SceneTypeDescriptor as the base type without flattening its fields.
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.SceneTypeDescriptor());
        // Setting nsURI here makes getNameSpaceURI return the cbus namespace. The Property, Route
        // and RecordTrigger descriptors do not set it, so theirs return null.
        nsURI = "http://www.brinono.com/cis/schema/2001/cbus.xsd";
        xmlName = "Scene";
        // Returns true, marking this descriptor as the Scene element.
        elementDefinition = true;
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
        // Because identity is never set here, this always delegates to the superclass.
        if (identity == null)
            return super.getIdentity();
        return identity;
    }

    // -- -- -- -- java.lang.Class getJavaClass() : --
    @Override
    public java.lang.Class getJavaClass() {
        // Returns Scene as the model class that this element maps to.
        return com.brinono.cgate.tag.model.Scene.class;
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
        // Returns itself as validator, applying the field validators inherited from the scene
        // type.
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
        return elementDefinition;
    }

}// End
// Class:SceneDescriptor

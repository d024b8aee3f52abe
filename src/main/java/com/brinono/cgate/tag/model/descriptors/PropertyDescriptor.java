/*
 * Describes the Property element for Castor. It reuses the field mappings of
 * PropertyTypeDescriptor and overrides only the XML name, which becomes "Property", and the
 * element flag, which becomes true.
 */
package com.brinono.cgate.tag.model.descriptors;

import org.exolab.castor.xml.XMLFieldDescriptor;

public class PropertyDescriptor extends PropertyTypeDescriptor {

    /**
     * These private fields shadow the parent's fields. nsURI and nsPrefix are never assigned here,
     * so getNameSpaceURI and getNameSpacePrefix both return null rather than the parent's
     * namespace.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private boolean elementDefinition;
    private XMLFieldDescriptor identity;

    public PropertyDescriptor() {
        super();
        // Records a fresh PropertyTypeDescriptor as the base type without copying its fields.
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.PropertyTypeDescriptor());
        xmlName = "Property";
        // Returns true, marking this as the descriptor for the Property element itself.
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
        // identity is never assigned here, so the identity always comes from the superclass.
        if (identity == null)
            return super.getIdentity();
        return identity;
    }

    // -- -- -- -- java.lang.Class getJavaClass() : --
    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.Property.class;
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
        // Returns itself, so validation uses the Name and Value field validators set up by the
        // parent constructor.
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

}// End Class:PropertyDescriptor

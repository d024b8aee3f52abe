/*
 * Describes the Route element for Castor. It reuses every field mapping of RouteTypeDescriptor and
 * overrides only the XML name, which becomes "Route", and the element flag, which becomes true.
 */
package com.brinono.cgate.tag.model.descriptors;

import org.exolab.castor.xml.XMLFieldDescriptor;

public class RouteDescriptor extends RouteTypeDescriptor {

    /**
     * These private fields shadow the parent's. nsURI is never assigned here, so getNameSpaceURI
     * returns null rather than the cbus namespace set in RouteTypeDescriptor.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private boolean elementDefinition;
    private XMLFieldDescriptor identity;

    public RouteDescriptor() {
        super();
        // Records a fresh RouteTypeDescriptor as the base without flattening its fields into this
        // one.
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.RouteTypeDescriptor());
        xmlName = "Route";
        // Returns true, marking this as the descriptor for the Route element.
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
        // identity stays null here, so the call always delegates to the superclass.
        if (identity == null)
            return super.getIdentity();
        return identity;
    }

    // -- -- -- -- java.lang.Class getJavaClass() : --
    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.Route.class;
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
        // Returns itself, so the required Provider, FromAddress and ToAddress rules from the
        // parent constructor are checked.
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
// Class:RouteDescriptor

/*
 * Describes the RecordTrigger element for Castor. It reuses every field mapping of
 * TriggerTypeDescriptor and changes only the XML name, to "RecordTrigger", and the element flag,
 * to true.
 */
package com.brinono.cgate.tag.model.descriptors;

import org.exolab.castor.xml.XMLFieldDescriptor;

public class RecordTriggerDescriptor extends TriggerTypeDescriptor {

    /**
     * These private fields shadow the parent's. nsURI is never assigned here, so getNameSpaceURI
     * returns null instead of any namespace the parent holds.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private boolean elementDefinition;
    private XMLFieldDescriptor identity;

    public RecordTriggerDescriptor() {
        super();
        // Records a fresh TriggerTypeDescriptor as the base type without copying its fields.
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.TriggerTypeDescriptor());
        xmlName = "RecordTrigger";
        // Returns true, marking this as an element descriptor rather than a type descriptor.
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
        // Because identity is never set in this class, this always returns the superclass
        // identity.
        if (identity == null)
            return super.getIdentity();
        return identity;
    }

    // -- -- -- -- java.lang.Class getJavaClass() : --
    @Override
    public java.lang.Class getJavaClass() {
        // Returns RecordTrigger as the model class for this element.
        return com.brinono.cgate.tag.model.RecordTrigger.class;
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
        // Returns itself as validator, so the field validators inherited from the trigger type
        // apply.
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
// Class:RecordTriggerDescriptor

/*
 * Maps FirmwareRevisionsType to XML through Castor as a sequence that holds a single repeatable
 * Revision element. The handler creates an empty Revision for each element before it is filled,
 * and adds each unmarshalled Revision to the target through addRevision. When Castor resets the
 * field, the handler clears the whole list through removeAllRevision. With a minimum of zero
 * occurrences, a FirmwareRevisions element with no Revision children is accepted.
 */
package com.brinono.cgate.cbus.units.descriptors;

import com.brinono.cgate.cbus.units.FirmwareRevisionsType;
import com.brinono.cgate.cbus.units.Revision;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;

public class FirmwareRevisionsTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public FirmwareRevisionsTypeDescriptor() {
        super();
        this.namespaceUri = "http://www.brinono.com/cis/schema/2002/cbusunits.xsd";
        this.xmlName = "FirmwareRevisionsType";
        this.elementDefinition = false;

        //-- Set compositor type
        setCompositorAsSequence();

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  temp     = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator  = null;
        //-- initialize element descriptors

        //-- _revisionList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Revision.class, "_revisionList", "Revision", org.exolab.castor.xml.NodeType.Element);
        // The Java field name _revisionList differs from the XML name Revision, because this one
        // descriptor stands for every repeated Revision element.
        org.exolab.castor.xml.XMLFieldHandler handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) throws IllegalStateException
            {
                FirmwareRevisionsType target = (FirmwareRevisionsType) object;
                return target.getRevision();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    FirmwareRevisionsType target = (FirmwareRevisionsType) object;
                    // Because the field is multivalued, setValue receives one Revision at a time
                    // and passes each to addRevision instead of replacing a stored value.
                    target.addRevision( (Revision) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            // Only this handler in the package defines resetValue. It lets Castor empty the
            // collection in one step through removeAllRevision.
            public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    FirmwareRevisionsType target = (FirmwareRevisionsType) object;
                    target.removeAllRevision();
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                // Returns a fresh Revision for each Revision element, so items are never shared
                // between entries.
                return new Revision();
            }
        } );
        temp.setSchemaType("com.brinono.cgate.cbus.units.Revision");
        temp.setHandler(handler);
        temp.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
        // Marked multivalued, which is what routes individual Revision items to setValue above.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);
        addSequenceElement(temp);

        //-- validation code for: _revisionList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // The minimum is zero and no maximum is set, so the Revision element may be absent
            // entirely.
            fieldValidator.setMinOccurs(0);
        }
        temp.setValidator(fieldValidator);
    } 

    public AccessMode getAccessMode()
    {
        return null;
    } 

    public FieldDescriptor getIdentity()
    {
        // identityField is never assigned, so this returns null.
        return identityField;
    } 

    public Class getJavaClass()
    {
        return com.brinono.cgate.cbus.units.FirmwareRevisionsType.class;
    } 

    public String getNameSpacePrefix()
    {
        return namespacePrefix;
    } 

    public String getNameSpaceURI()
    {
        return namespaceUri;
    }

    public TypeValidator getValidator()
    {
        // The descriptor acts as its own TypeValidator.
        return this;
    } 

    public String getXMLName()
    {
        return xmlName;
    } 

    public boolean isElementDefinition()
    {
        return elementDefinition;
    } 

}

package com.brinono.cgate.cbus.units.descriptors;

import com.brinono.cgate.cbus.units.Unit;
import com.brinono.cgate.cbus.units.UnitsType;

import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

/**
 * Castor class descriptor that maps UnitsType to and from the UnitsType XML type. It describes one
 * field, a repeated Unit element.
 */
public class UnitsTypeDescriptor extends XMLClassDescriptorImpl {

    private boolean elementDefinition;
    private String namespacePrefix;
    private String nameSpaceURI = "http://www.brinono.com/cis/schema/2002/cbusunits.xsd";
    private String xmlName = "UnitsType";
    private XMLFieldDescriptor identity;

    public UnitsTypeDescriptor() {
        super();
        elementDefinition = false;

        this.setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.XMLFieldHandler xMLFieldHandler = null;

        // Handler between Castor and UnitsType. Reads return the whole unit collection, while
        // unmarshalling appends each Unit one at a time.
        xMLFieldHandler = new org.exolab.castor.xml.XMLFieldHandler() {
            @Override
			public Object getValue(Object object) throws IllegalStateException
            {
                UnitsType   target = (UnitsType) object;
                return target.getUnit();
            }
            @Override
			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                // Any failure, including a value that is not a Unit, becomes an
                // IllegalStateException that carries only the original text. The cause is not
                // chained.
                try {
                    UnitsType target = (UnitsType) object;
                    target.addUnit((Unit) value);
                } 
                catch(Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            @Override
			public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException
            {
                // Resetting removes every unit; it does not restore a default.
                try {
                    UnitsType target = (UnitsType) object;
                    target.removeAllUnit();
                } 
                catch(Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            @Override
			public Object newInstance(Object parent) {
                // Castor calls this to get the empty Unit it fills while reading each element.
                return new Unit();
            }
        };

        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Unit.class, "_unitList", "Unit", org.exolab.castor.xml.NodeType.Element);
        desc.setSchemaType("com.brinono.cgate.cbus.units.Unit");
        desc.setHandler(xMLFieldHandler);
        desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");

        // Required, multivalued and a minimum of one, so validation rejects a UnitsType with no
        // Unit element.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        // Adding it as a sequence element places Unit in the ordered compositor set at the start
        // of the constructor.
        addSequenceElement(desc);
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    /**
     * @return Returns the AccessMode.
     */
    @Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    
    /**
     * @return the identity FieldDescriptor
     */
    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    } 

    
    /**
     * @return the Java class represented by this descriptor.
     */
    @Override
	public java.lang.Class getJavaClass() {
        return com.brinono.cgate.cbus.units.UnitsType.class;
    }

    
    /**
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix() {
        return namespacePrefix;
    }

    
    /**
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
	public java.lang.String getNameSpaceURI() {
        return nameSpaceURI;
    }


    /**
     * @return the TypeValidator for this Class descriptor
     */
    @Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
        // This descriptor is its own validator, so the field validators attached in the
        // constructor drive validation.
        return this;
    }


    /**
     * @return the XML Name for the Class being described.
     */
    @Override
	public java.lang.String getXMLName() {
        return xmlName;
    }
    
    
    /**
     * Returns a flag to indicate if this class is an XML element.
     * If the field is not an attribute and is not text content,
     * it is an XML element.
     *
     * @return a flag to indicate if this class is an XML 
     * element.
     */
    @Override
	public boolean isElementDefinition() {
        // Always false, as set in the constructor.
        return elementDefinition;
    }


}

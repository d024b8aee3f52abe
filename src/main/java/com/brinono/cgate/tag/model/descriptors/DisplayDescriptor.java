/*
 * Describes to the Castor XML framework how a Display object maps to a Display element: the
 * content that OIDTypeDescriptor describes, followed by any number of Property child elements. The
 * constructor builds the field descriptors once. Each is wired to an anonymous handler that reads
 * through the Display getter and writes through its add method. The three overrides report the
 * bound class, element name and element status that Castor queries while marshalling and
 * unmarshalling.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.Display;
import com.brinono.cgate.tag.model.Property;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for the Display element: Property, after the content that OIDTypeDescriptor maps.
 */
public class DisplayDescriptor extends OIDTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public DisplayDescriptor() {
        super();
        // Registers a separate OIDTypeDescriptor as the parent without flattening, so the
        // inherited content stays described by that object instead of being copied into this
        // descriptor's field list.
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.OIDTypeDescriptor());
        xmlName = "Display";
        elementDefinition = true;
        setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        // -- _propertyList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Property.class, "_propertyList",
                "Property", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Display) object).getProperty();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Display) object).addProperty((Property) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Property();
            }
        });
        // Marked multivalued, so each Property element read from XML triggers one setValue call
        // that appends to the list, while getValue hands back the whole collection for writing.
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.Display.class;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

    @Override
    public boolean isElementDefinition() {
        return elementDefinition;
    }
}

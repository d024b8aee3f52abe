/*
 * Describes the TaggedCBusEntityType content type shared by the Level, NetVar, Network and Output
 * descriptors, which extend it. After the OID child from super(), it appends TagName, Address and
 * Description as strings, then Display and Location as nested objects, all in a fixed sequence.
 * This constructor runs inside each subclass constructor, and the subclass fields are added after
 * these five. This ordering is therefore the common prefix of those elements.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.Display;
import com.brinono.cgate.tag.model.Location;
import com.brinono.cgate.tag.model.TaggedCBusEntityType;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for the TaggedCBusEntityType type: TagName, Address, Description, Display, Location,
 * after the content that OIDTypeDescriptor maps.
 */
public class TaggedCBusEntityTypeDescriptor extends OIDTypeDescriptor {

    /**
     * This field is private to this class. Subclasses keep their own xmlName and override
     * getXMLName, so the TaggedCBusEntityType value is reported only when this descriptor is used
     * directly, as the base passed to setExtendsWithoutFlatten.
     */
    private java.lang.String xmlName;
    private boolean elementDefinition;

    public TaggedCBusEntityTypeDescriptor() {
        super();
        // The base fields are already registered by super(). This stores the link to a separate
        // OIDTypeDescriptor without copying its OID field again. Each subclass repeats the call
        // with a new TaggedCBusEntityTypeDescriptor. For example, constructing one LevelDescriptor
        // also constructs one TaggedCBusEntityTypeDescriptor and two OIDTypeDescriptor objects.
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.OIDTypeDescriptor());
        xmlName = "TaggedCBusEntityType";
        elementDefinition = false;
        setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        // -- _tagName
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_tagName",
                "TagName", NodeType.Element);
        // These are immutable strings with no newInstance. The TagName text is handed straight to
        // setTagName, and Address and Description below work the same way, so an address stays
        // text exactly as written.
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((TaggedCBusEntityType) object).getTagName();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((TaggedCBusEntityType) object).setTagName((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _address
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_address",
                "Address", NodeType.Element);
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((TaggedCBusEntityType) object).getAddress();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((TaggedCBusEntityType) object).setAddress((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _description
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_description",
                "Description", NodeType.Element);
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((TaggedCBusEntityType) object).getDescription();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((TaggedCBusEntityType) object).setDescription((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _display
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Display.class, "_display",
                "Display", NodeType.Element);
        // Display is a nested object: newInstance makes an empty Display that Castor fills before
        // setDisplay receives it. Unlike the strings, it is not marked immutable.
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((TaggedCBusEntityType) object).getDisplay();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((TaggedCBusEntityType) object).setDisplay((Display) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Display();
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _location
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Location.class, "_location",
                "Location", NodeType.Element);
        // Location maps with LocationDescriptor, so the object from newInstance receives just an
        // OID before setLocation stores it.
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((TaggedCBusEntityType) object).getLocation();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((TaggedCBusEntityType) object).setLocation((Location) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Location();
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        // Location is the last entry of this shared prefix, so any field a subclass adds, such as
        // Value in Level, is expected after it.
        addSequenceElement(_xmlFieldDescriptor);
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.TaggedCBusEntityType.class;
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

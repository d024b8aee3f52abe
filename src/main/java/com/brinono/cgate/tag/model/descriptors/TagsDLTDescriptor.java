/*
 * Tells Castor how to map a TagsDLT object to and from its XML element, whose content is a
 * sequence of repeated TagDLT child elements. The constructor builds one field descriptor. Its
 * handler reads the whole list through getTagDLT when writing. When reading, it creates a fresh
 * TagDLT for each child and appends it with addTagDLT. The overridden getters only report the
 * name, namespace, class and element flag fixed in the constructor.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.TagDLT;
import com.brinono.cgate.tag.model.TagsDLT;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for the TagsDLT element: TagDLT.
 */
public class TagsDLTDescriptor extends XMLClassDescriptorImpl {

    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private boolean elementDefinition;

    public TagsDLTDescriptor() {
        super();
        // Set once per instance; getNameSpaceURI returns it, so marshalled TagsDLT elements are
        // qualified with this namespace.
        nsURI = "http://www.brinono.com/cis/schema/2001/cbus.xsd";
        xmlName = "TagsDLT";
        // True because this descriptor describes an element; TriggerTypeDescriptor, which
        // describes a type, sets false.
        elementDefinition = true;
        setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        // -- _tagDLTList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(TagDLT.class, "_tagDLTList",
                "TagDLT", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((TagsDLT) object).getTagDLT();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((TagsDLT) object).addTagDLT((TagDLT) value);
            }

            // Castor calls this when a TagDLT child starts, so it has an empty object to fill
            // before setValue adds it to the parent.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new TagDLT();
            }
        });
        // Marks the field as a list, so each TagDLT child read becomes one addTagDLT call and
        // entries accumulate in document order.
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.TagsDLT.class;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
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

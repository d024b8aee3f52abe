/*
 * Maps a Group object to a Group element whose content extends TaggedCBusEntityTypeDescriptor with
 * four children, in this order: an Area flag, a Phantom flag, any number of Level elements and one
 * TagsDLT element. Each child is described by an XMLFieldDescriptorImpl paired with an anonymous
 * handler that goes through Group's accessors. Each is added both as a field and as the next
 * sequence element, so the order of the blocks in the constructor is the order in which the
 * elements are expected and written.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.Group;
import com.brinono.cgate.tag.model.Level;
import com.brinono.cgate.tag.model.TagsDLT;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for the Group element: Area, Phantom, Level, TagsDLT, after the content that
 * TaggedCBusEntityTypeDescriptor maps.
 */
public class GroupDescriptor extends TaggedCBusEntityTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public GroupDescriptor() {
        super();
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.TaggedCBusEntityTypeDescriptor());
        xmlName = "Group";
        elementDefinition = true;
        // Sequence compositor: child elements are checked in the order addSequenceElement receives
        // them below, so reordering these blocks changes the accepted element order.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        // -- _area
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_area",
                "Area", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                // The primitive boolean is boxed to the shared Boolean constants because the
                // handler contract works on Objects; for example, a Group whose area is true
                // yields Boolean.TRUE.
                return ((Group) object).getArea() ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE;
            }

            // Unboxes the incoming value; a null value here would throw NullPointerException, so
            // this handler relies on Castor supplying a Boolean for the Area element.
            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Group) object).setArea(((java.lang.Boolean) value).booleanValue());
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _phantom
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_phantom",
                "Phantom", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Group) object).getPhantom() ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE;
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Group) object).setPhantom(((java.lang.Boolean) value).booleanValue());
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _levelList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Level.class, "_levelList",
                "Level", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Group) object).getLevel();
            }

            // Adds one Level per element read, so a Group with three Level children gets three
            // calls in document order; getValue returns the whole collection for writing.
            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Group) object).addLevel((Level) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Level();
            }
        });
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _tagsDLT
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(TagsDLT.class, "_tagsDLT",
                "TagsDLT", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Group) object).getTagsDLT();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Group) object).setTagsDLT((TagsDLT) value);
            }

            // Gives Castor an empty TagsDLT to fill from the child element before setValue
            // attaches it; unlike Level, this field is not marked multivalued, so a single
            // instance is expected.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new TagsDLT();
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.Group.class;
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

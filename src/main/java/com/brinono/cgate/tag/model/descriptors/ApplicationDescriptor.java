/*
 * Tells the Castor XML mapper how to read and write an Application element. It extends the
 * TaggedCBusEntityTypeDescriptor mapping, then declares three repeated child elements in sequence:
 * Group, NetVar and Device. Each child has an XMLFieldDescriptorImpl whose handler reads the
 * values from the Application when marshalling and appends one value per element read when
 * unmarshalling. The handler also creates the empty object that Castor fills in. The three
 * registrations must stay in this order, because the sequence compositor makes their order the
 * element order.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.Application;
import com.brinono.cgate.tag.model.Device;
import com.brinono.cgate.tag.model.Group;
import com.brinono.cgate.tag.model.NetVar;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for the Application element: Group, NetVar, Device, after the content that
 * TaggedCBusEntityTypeDescriptor maps.
 */
public class ApplicationDescriptor extends TaggedCBusEntityTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public ApplicationDescriptor() {
        super();
        // Records a TaggedCBusEntityTypeDescriptor as the descriptor this one extends, which is
        // where the mapping of the inherited content comes from.
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.TaggedCBusEntityTypeDescriptor());
        xmlName = "Application";
        elementDefinition = true;
        // Declares the children as a sequence, so the order of the addSequenceElement calls below
        // fixes the order Group, NetVar, Device.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        // -- _groupList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Group.class, "_groupList",
                "Group", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Application) object).getGroup();
            }

            // Called once per Group element read, so groups are appended in document order rather
            // than set as one array.
            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Application) object).addGroup((Group) value);
            }

            // Supplies a fresh Group for Castor to fill before handing it to setValue; the parent
            // argument is not used.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Group();
            }
        });
        // Marks the field as repeatable, which is why setValue adds one item at a time.
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _netVarList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(NetVar.class, "_netVarList",
                "NetVar", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Application) object).getNetVar();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Application) object).addNetVar((NetVar) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new NetVar();
            }
        });
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _deviceList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Device.class, "_deviceList",
                "Device", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Application) object).getDevice();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Application) object).addDevice((Device) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Device();
            }
        });
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        // Device is added last, so it is the final element of the sequence.
        addSequenceElement(_xmlFieldDescriptor);
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.Application.class;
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

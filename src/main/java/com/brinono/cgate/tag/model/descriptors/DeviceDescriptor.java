/*
 * Maps the Device element for Castor: the content of the TaggedCBusEntityTypeDescriptor it
 * extends, followed by any number of Channel child elements. When reading, Castor gets a new
 * Channel from newInstance, fills it and hands it to setValue, which appends it to the Device
 * through addChannel. When writing, getValue supplies the channels through getChannel.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.Channel;
import com.brinono.cgate.tag.model.Device;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for the Device element: Channel, after the content that TaggedCBusEntityTypeDescriptor
 * maps.
 */
public class DeviceDescriptor extends TaggedCBusEntityTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public DeviceDescriptor() {
        super();
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.TaggedCBusEntityTypeDescriptor());
        xmlName = "Device";
        elementDefinition = true;
        // Declares a sequence with a single member, Channel; any further children would be read in
        // the order they are added here.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        // -- _channelList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Channel.class, "_channelList",
                "Channel", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Device) object).getChannel();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Device) object).addChannel((Channel) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Channel();
            }
        });
        // Allows many Channel elements per Device, each passed to setValue on its own.
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.Device.class;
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

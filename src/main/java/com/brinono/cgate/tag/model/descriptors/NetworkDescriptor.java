/*
 * Maps a Network element onto a Network object. After the TaggedCBusEntityType children that
 * super() registers, the sequence continues with NetworkNumber text, one Interface, any number of
 * Application and Unit elements, and one Languages, in that order. Single-valued children go
 * through a setX method, while the two list fields use addX so each repeated element is appended.
 * Complex children are created empty by newInstance and filled from their own descriptors before
 * being handed to the setter or adder.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.Application;
import com.brinono.cgate.tag.model.Interface;
import com.brinono.cgate.tag.model.Languages;
import com.brinono.cgate.tag.model.Network;
import com.brinono.cgate.tag.model.Unit;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for the Network element: NetworkNumber, Interface, Application, Unit, Languages, after
 * the content that TaggedCBusEntityTypeDescriptor maps.
 */
public class NetworkDescriptor extends TaggedCBusEntityTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public NetworkDescriptor() {
        super();
        // This only links the base descriptor. Its fields were registered on this instance by
        // super() and are not copied again here.
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.TaggedCBusEntityTypeDescriptor());
        xmlName = "Network";
        elementDefinition = true;
        setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        // -- _networkNumber
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_networkNumber",
                "NetworkNumber", NodeType.Element);
        // NetworkNumber stays a string, so its text reaches setNetworkNumber as written, with no
        // newInstance and no numeric conversion.
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Network) object).getNetworkNumber();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Network) object).setNetworkNumber((java.lang.String) value);
            }
        });
        // addFieldDescriptor makes the field known for reading and writing, and addSequenceElement
        // adds it to the order check. Every element field here gets both calls.
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _interface
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Interface.class, "_interface",
                "Interface", NodeType.Element);
        // Interface is a nested object: newInstance supplies an empty one, which Castor fills
        // before passing it to setInterface.
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Network) object).getInterface();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Network) object).setInterface((Interface) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Interface();
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _applicationList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Application.class, "_applicationList",
                "Application", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Network) object).getApplication();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Network) object).addApplication((Application) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Application();
            }
        });
        // setValue is called once per Application element, so addApplication appends. For example,
        // three Application elements give three calls and a list of three, and getValue returns
        // the full collection when writing.
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _unitList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Unit.class, "_unitList",
                "Unit", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Network) object).getUnit();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Network) object).addUnit((Unit) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Unit();
            }
        });
        // Unit uses the same list handling as Application: each Unit element gets a fresh Unit
        // from newInstance and is added with addUnit.
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _languages
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Languages.class, "_languages",
                "Languages", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Network) object).getLanguages();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Network) object).setLanguages((Languages) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Languages();
            }
        });
        // Registration order sets the sequence order, so Languages is expected after every Unit
        // element.
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.Network.class;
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

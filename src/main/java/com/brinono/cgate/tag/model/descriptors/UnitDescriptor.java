/*
 * Tells Castor how to map a Unit object to and from its XML element. The constructor registers one
 * field descriptor per child element. The order of the addSequenceElement calls is the order the
 * sequence compositor expects: six single String elements first, then repeated groups of Input,
 * Output, ProgramBlock and PP. Each handler bridges Castor and Unit: getValue reads through a
 * getter, and setValue writes through a setter for strings or appends through an add method for
 * lists. For list fields, newInstance supplies the empty object a child is read into. The parent
 * type's content is handled by a separate TaggedCBusEntityTypeDescriptor linked as the extended
 * type.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.Input;
import com.brinono.cgate.tag.model.Output;
import com.brinono.cgate.tag.model.PP;
import com.brinono.cgate.tag.model.ProgramBlock;
import com.brinono.cgate.tag.model.Unit;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for the Unit element: UnitType, FirmwareVersion, UnitName, CatalogNumber,
 * PatchVersion, SerialNumber, Input, Output, ProgramBlock, PP, after the content that
 * TaggedCBusEntityTypeDescriptor maps.
 */
public class UnitDescriptor extends TaggedCBusEntityTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public UnitDescriptor() {
        super();
        // A fresh parent descriptor is linked as the extended type without copying its field
        // descriptors into this one.
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.TaggedCBusEntityTypeDescriptor());
        xmlName = "Unit";
        // True because Unit is described as an element; TriggerTypeDescriptor, which describes a
        // type, sets false.
        elementDefinition = true;
        // With a sequence compositor the children must appear in the order they are added below,
        // so reordering the addSequenceElement calls changes the XML order that is expected and
        // written.
        setCompositorAsSequence();
        // One variable is reused for every field; each descriptor is fully configured and
        // registered before the variable is reassigned.
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        // -- _unitType
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_unitType",
                "UnitType", NodeType.Element);
        // Marked immutable, so Castor builds the String value itself and passes it to setValue;
        // that is why this handler, unlike the list handlers below, has no newInstance.
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Unit) object).getUnitType();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Unit) object).setUnitType((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        // First in the sequence, so UnitType must precede FirmwareVersion and every later child.
        addSequenceElement(_xmlFieldDescriptor);
        // -- _firmwareVersion
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_firmwareVersion",
                "FirmwareVersion", NodeType.Element);
        // FirmwareVersion, UnitName, CatalogNumber, PatchVersion and SerialNumber repeat the
        // UnitType pattern, differing only in element name and Unit accessor.
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Unit) object).getFirmwareVersion();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Unit) object).setFirmwareVersion((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _unitName
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_unitName",
                "UnitName", NodeType.Element);
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Unit) object).getUnitName();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Unit) object).setUnitName((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _catalogNumber
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_catalogNumber",
                "CatalogNumber", NodeType.Element);
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Unit) object).getCatalogNumber();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Unit) object).setCatalogNumber((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _patchVersion
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_patchVersion",
                "PatchVersion", NodeType.Element);
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Unit) object).getPatchVersion();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Unit) object).setPatchVersion((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _serialNumber
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_serialNumber",
                "SerialNumber", NodeType.Element);
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Unit) object).getSerialNumber();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Unit) object).setSerialNumber((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        // SerialNumber is the last single-valued String child; every repeated group comes after
        // it.
        addSequenceElement(_xmlFieldDescriptor);
        // -- _inputList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Input.class, "_inputList",
                "Input", NodeType.Element);
        // For a list field, getValue returns the whole group from getInput for Castor to walk when
        // writing, while setValue receives one Input at a time when reading.
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Unit) object).getInput();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Unit) object).addInput((Input) value);
            }

            // Gives Castor an empty Input to fill with one child element's content before setValue
            // appends it; the parent argument is not used.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Input();
            }
        });
        // Without this flag each Input element would be treated as a single value instead of being
        // appended through addInput.
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _outputList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Output.class, "_outputList",
                "Output", NodeType.Element);
        // Same list pattern as Input: getOutput yields the group for writing, and addOutput
        // appends each Output read.
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Unit) object).getOutput();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Unit) object).addOutput((Output) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Output();
            }
        });
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _programBlockList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(ProgramBlock.class, "_programBlockList",
                "ProgramBlock", NodeType.Element);
        // ProgramBlock follows the same list pattern and must come after every Output element.
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Unit) object).getProgramBlock();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Unit) object).addProgramBlock((ProgramBlock) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new ProgramBlock();
            }
        });
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _PPList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(PP.class, "_PPList",
                "PP", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Unit) object).getPP();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Unit) object).addPP((PP) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new PP();
            }
        });
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        // PP is registered last, so PP elements close the sequence after every ProgramBlock.
        addSequenceElement(_xmlFieldDescriptor);
    }

    @Override
    public java.lang.Class getJavaClass() {
        // The class Castor binds the Unit element to and creates when reading one.
        return com.brinono.cgate.tag.model.Unit.class;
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

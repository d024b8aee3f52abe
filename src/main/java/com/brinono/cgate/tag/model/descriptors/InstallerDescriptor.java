/*
 * Maps an Installer object to an element that follows the OIDTypeDescriptor content with a single
 * Name text element. The same mapping serves every InstallationDetail child bound to Installer,
 * since Castor selects it by class, while the element name used there comes from the parent's
 * field descriptor.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.Installer;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for the Installer element: Name, after the content that OIDTypeDescriptor maps.
 */
public class InstallerDescriptor extends OIDTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public InstallerDescriptor() {
        super();
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.OIDTypeDescriptor());
        xmlName = "Installer";
        elementDefinition = true;
        setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        // -- _name
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_name",
                "Name", NodeType.Element);
        // Name is immutable, so the element text becomes a String that setName receives whole; no
        // instance is created for it first.
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Installer) object).getName();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Installer) object).setName((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
    }

    /**
     * Binding to Installer lets the Installer, Consultant, Architect and Owner fields of
     * InstallationDetail all resolve to this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.Installer.class;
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

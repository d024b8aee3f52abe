/*
 * Maps an InstallationDetail object to an element that follows the OIDTypeDescriptor content with
 * eleven children in fixed order. The first four are the Installer, Consultant, Architect and
 * Owner elements, which all bind to the Installer class. Seven text elements follow for location,
 * host, operating system, platform and maintenance email. Each child gets an
 * XMLFieldDescriptorImpl and an anonymous handler calling the matching InstallationDetail
 * accessor, and is appended to both the field list and the sequence, so the constructor order is
 * the element order. None of the fields is multivalued.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.InstallationDetail;
import com.brinono.cgate.tag.model.Installer;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for the InstallationDetail element: Installer, Consultant, Architect, Owner,
 * HardwareLocation, SystemLocation, Hostname, OSName, OSVersion, HardwarePlatform,
 * MaintenanceEmail, after the content that OIDTypeDescriptor maps.
 */
public class InstallationDetailDescriptor extends OIDTypeDescriptor {

    /**
     * Both fields are set only in the constructor and only read by the overrides at the end, so
     * each descriptor instance reports the same name and element status for its lifetime.
     */
    private java.lang.String xmlName;
    private boolean elementDefinition;

    public InstallationDetailDescriptor() {
        super();
        // A separate OIDTypeDescriptor is attached as parent without flattening, so its content is
        // described by that object and comes before the eleven children added here.
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.OIDTypeDescriptor());
        xmlName = "InstallationDetail";
        elementDefinition = true;
        // Sequence compositor with eleven elements: the addSequenceElement calls below place
        // HardwareLocation fifth and Hostname seventh, so a document listing Hostname before
        // HardwareLocation is out of the recorded order.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        // -- _installer
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Installer.class, "_installer",
                "Installer", NodeType.Element);
        // The handler goes through getInstaller and setInstaller rather than the _installer field
        // directly, so any logic in those accessors runs during both marshalling and
        // unmarshalling.
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((InstallationDetail) object).getInstaller();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((InstallationDetail) object).setInstaller((Installer) value);
            }

            // Returns a new Installer for Castor to populate from the Installer element's
            // children, which InstallerDescriptor describes, before setValue stores it.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Installer();
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _consultant
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Installer.class, "_consultant",
                "Consultant", NodeType.Element);
        // Consultant uses the same Installer class as the field above; only the element name
        // Consultant and these accessors tell the two apart, so the element names must stay
        // distinct.
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((InstallationDetail) object).getConsultant();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((InstallationDetail) object).setConsultant((Installer) value);
            }

            // Each handler's newInstance creates its own Installer, so the Installer, Consultant,
            // Architect and Owner elements never share an object created here, even when their XML
            // content is identical.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Installer();
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _architect
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Installer.class, "_architect",
                "Architect", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((InstallationDetail) object).getArchitect();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((InstallationDetail) object).setArchitect((Installer) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Installer();
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _owner
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Installer.class, "_owner",
                "Owner", NodeType.Element);
        // Owner is the last Installer-typed child; after it, the sequence switches to plain String
        // elements.
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((InstallationDetail) object).getOwner();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((InstallationDetail) object).setOwner((Installer) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Installer();
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _hardwareLocation
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_hardwareLocation",
                "HardwareLocation", NodeType.Element);
        // Immutable String field: the element text is turned into a String and given to
        // setHardwareLocation in one call, with no newInstance step, which is why the String
        // handlers in this constructor define no newInstance.
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((InstallationDetail) object).getHardwareLocation();
            }

            // The cast assumes Castor delivers a String, which holds because this field descriptor
            // was created with java.lang.String.class as its type.
            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((InstallationDetail) object).setHardwareLocation((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _systemLocation
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_systemLocation",
                "SystemLocation", NodeType.Element);
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((InstallationDetail) object).getSystemLocation();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((InstallationDetail) object).setSystemLocation((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _hostname
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_hostname",
                "Hostname", NodeType.Element);
        // Hostname, OSName, OSVersion, HardwarePlatform and MaintenanceEmail repeat this immutable
        // String pattern; each differs only in element name and accessor pair.
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((InstallationDetail) object).getHostname();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((InstallationDetail) object).setHostname((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _OSName
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_OSName",
                "OSName", NodeType.Element);
        // OSName and OSVersion are separate elements with separate setters, so whatever text
        // appears in OSName is stored as the name unchanged; nothing here splits or checks the
        // text.
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((InstallationDetail) object).getOSName();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((InstallationDetail) object).setOSName((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _OSVersion
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_OSVersion",
                "OSVersion", NodeType.Element);
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((InstallationDetail) object).getOSVersion();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((InstallationDetail) object).setOSVersion((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _hardwarePlatform
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_hardwarePlatform",
                "HardwarePlatform", NodeType.Element);
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((InstallationDetail) object).getHardwarePlatform();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((InstallationDetail) object).setHardwarePlatform((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _maintenanceEmail
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_maintenanceEmail",
                "MaintenanceEmail", NodeType.Element);
        // MaintenanceEmail is the final sequence element, so any child added after this block in
        // the constructor is expected after MaintenanceEmail in the XML.
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((InstallationDetail) object).getMaintenanceEmail();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((InstallationDetail) object).setMaintenanceEmail((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
    }

    /**
     * Returns InstallationDetail, which ties this descriptor to that class;
     * InstallationDescriptor's InstallationDetail field relies on this to map the nested element's
     * content.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.InstallationDetail.class;
    }

    /**
     * Returns the element name set in the constructor, InstallationDetail, which matches the
     * element name InstallationDescriptor uses for this child.
     */
    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

    /**
     * Always true: this descriptor defines an element, not only a type, because the constructor
     * sets elementDefinition and nothing changes it afterwards.
     */
    @Override
    public boolean isElementDefinition() {
        return elementDefinition;
    }
}

/*
 * Maps an Installation object to an Installation element that follows the OIDTypeDescriptor
 * content with, in this order, the DBVersion, Version and Modified text elements and the
 * InstallationDetail and Project child elements. The constructor registers each field descriptor
 * with a handler routed through Installation's getters and setters and appends it to the sequence,
 * so constructor order fixes element order. Text values are marked immutable and set whole. The
 * two complex children are created through newInstance and populated from their nested content
 * before being attached.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.Installation;
import com.brinono.cgate.tag.model.InstallationDetail;
import com.brinono.cgate.tag.model.Project;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for the Installation element: DBVersion, Version, Modified, InstallationDetail,
 * Project, after the content that OIDTypeDescriptor maps.
 */
public class InstallationDescriptor extends OIDTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public InstallationDescriptor() {
        super();
        // The parent is a separate OIDTypeDescriptor instance attached without flattening, so the
        // inherited content stays described by it and comes before the fields added below.
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.OIDTypeDescriptor());
        xmlName = "Installation";
        elementDefinition = true;
        setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        // -- _DBVersion
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_DBVersion",
                "DBVersion", NodeType.Element);
        // Immutable: Castor builds the String value from the element text and passes it to
        // setValue in one step, instead of creating an instance to fill in.
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Installation) object).getDBVersion();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Installation) object).setDBVersion((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _version
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_version",
                "Version", NodeType.Element);
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Installation) object).getVersion();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Installation) object).setVersion((java.lang.String) value);
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _modified
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(java.util.Date.class, "_modified",
                "Modified", NodeType.Element);
        _xmlFieldDescriptor.setImmutable(true);
        // Wrapped in DateFieldHandler, which converts between the Date held by Installation and
        // the text form of the Modified element, so the inner handler only ever sees Date objects;
        // the cast in setValue depends on this wrapping.
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.handlers.DateFieldHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Installation) object).getModified();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Installation) object).setModified((java.util.Date) value);
            }
        }));
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _installationDetail
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(InstallationDetail.class, "_installationDetail",
                "InstallationDetail", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Installation) object).getInstallationDetail();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Installation) object).setInstallationDetail((InstallationDetail) value);
            }

            // Supplies an empty InstallationDetail for Castor to fill from the nested elements,
            // which InstallationDetailDescriptor describes; setValue then attaches the filled
            // object.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new InstallationDetail();
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
        // -- _project
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Project.class, "_project",
                "Project", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Installation) object).getProject();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Installation) object).setProject((Project) value);
            }

            // Project follows the same pattern: an empty instance is created, populated from the
            // child content, then handed to setProject; neither complex child is multivalued, so
            // each is expected at most once.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Project();
            }
        });
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
    }

    /**
     * Tells Castor which class this descriptor binds, so it is selected when marshalling an
     * Installation and used to instantiate the object when an Installation element is read.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.Installation.class;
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

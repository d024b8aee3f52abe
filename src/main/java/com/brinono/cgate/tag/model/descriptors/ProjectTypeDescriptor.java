/*
 * Maps ProjectType objects to and from ProjectType XML content in the cbus schema namespace for
 * Castor XML. The constructor registers four repeating child elements as one ordered sequence:
 * Network, Route, Scene and Config. Each element has an anonymous handler that reads the whole
 * list through the model's getter, appends one item per element through an add method, and clears
 * the list through a removeAll method. The selector methods give Castor the fixed class, type name
 * and namespace. The descriptor returns itself as its validator, so the FieldValidator attached to
 * each field in the constructor drives validation.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.ProjectType;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Extends the tagged-entity type descriptor, so ProjectType is described as a derived type.
 * Because elementDefinition is false, this is a type descriptor and not an element descriptor.
 */
public class ProjectTypeDescriptor extends TaggedCBusEntityTypeDescriptor {

    /**
     * These private fields shadow the same-named fields of the parent descriptor, and the
     * selectors below read these copies. nsPrefix is never assigned here, so getNameSpacePrefix
     * always returns null.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private boolean elementDefinition;
    /**
     * Never assigned in this class, so getIdentity always falls through to the superclass.
     */
    private XMLFieldDescriptor identity;

    public ProjectTypeDescriptor() {
        super();
        // Records a fresh base-type descriptor as the parent without flattening, so the base
        // type's fields stay with that parent descriptor and are not copied into this one.
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.TaggedCBusEntityTypeDescriptor());
        nsURI = "http://www.brinono.com/cis/schema/2001/cbus.xsd";
        xmlName = "ProjectType";
        elementDefinition = false;
        // With a sequence compositor, children must appear in the order of the addSequenceElement
        // calls below: Network, Route, Scene, Config. For example, Network followed by Scene keeps
        // that order, while Scene followed by Network breaks it.
        setCompositorAsSequence();
        java.lang.String _xmlName = null;
        // These scratch locals are reused by every field block. Each block overwrites them and
        // then registers them, so a block must make all of its calls before the next block
        // reassigns the variables.
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        FieldValidator _fieldValidator = null;
        // -- _networkList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(com.brinono.cgate.tag.model.Network.class,
                "_networkList", "Network", NodeType.Element);
        // Handler for the Network list. getValue hands back the whole collection for marshalling,
        // and setValue receives one Network at a time, one per XML element read.
        org.exolab.castor.xml.XMLFieldHandler _networkHandler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                ProjectType target = (ProjectType) object;
                // For a multivalued field, Castor iterates whatever getNetwork returns and writes
                // one Network element for each item.
                return target.getNetwork();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                // Any failure is rethrown as IllegalStateException carrying only the original
                // exception's text. This includes a ClassCastException when the value is not a
                // Network.
                try {
                    ProjectType target = (ProjectType) object;
                    target.addNetwork((com.brinono.cgate.tag.model.Network) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
                try {
                    ProjectType target = (ProjectType) object;
                    // Removes every Network from the target. Unlike setValue, it does not touch a
                    // single item.
                    target.removeAllNetwork();
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                // Gives Castor an empty Network to fill from each Network element before it is
                // passed to setValue.
                return new com.brinono.cgate.tag.model.Network();
            }
        };
        // The schema type is the model class name rather than a built-in XML type such as string.
        _xmlFieldDescriptor.setSchemaType("com.brinono.cgate.tag.model.Network");
        _xmlFieldDescriptor.setHandler(_networkHandler);
        // Multivalued, so setValue runs once per element; that is why the handler appends with
        // addNetwork instead of replacing.
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        // Being the first addSequenceElement call puts Network first in the required child order.
        addSequenceElement(_xmlFieldDescriptor);
        _fieldValidator = new FieldValidator();
        // minOccurs 0 lets a project have no Network elements. No maximum is set, so any count
        // passes.
        _fieldValidator.setMinOccurs(0);
        _xmlFieldDescriptor.setValidator(_fieldValidator);
        // -- _routeList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(com.brinono.cgate.tag.model.Route.class,
                "_routeList", "Route", NodeType.Element);
        // Same pattern as the Network handler, applied to Route elements through getRoute,
        // addRoute and removeAllRoute.
        org.exolab.castor.xml.XMLFieldHandler _routeHandler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                ProjectType target = (ProjectType) object;
                return target.getRoute();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    ProjectType target = (ProjectType) object;
                    target.addRoute((com.brinono.cgate.tag.model.Route) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
                try {
                    ProjectType target = (ProjectType) object;
                    target.removeAllRoute();
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new com.brinono.cgate.tag.model.Route();
            }
        };
        _xmlFieldDescriptor.setSchemaType("com.brinono.cgate.tag.model.Route");
        _xmlFieldDescriptor.setHandler(_routeHandler);
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        // The second addSequenceElement call, so Route elements must follow any Network elements.
        addSequenceElement(_xmlFieldDescriptor);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(0);
        _xmlFieldDescriptor.setValidator(_fieldValidator);
        // -- _sceneList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(com.brinono.cgate.tag.model.Scene.class,
                "_sceneList", "Scene", NodeType.Element);
        // Same pattern for Scene elements through getScene, addScene and removeAllScene.
        org.exolab.castor.xml.XMLFieldHandler _sceneHandler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                ProjectType target = (ProjectType) object;
                return target.getScene();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    ProjectType target = (ProjectType) object;
                    target.addScene((com.brinono.cgate.tag.model.Scene) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
                try {
                    ProjectType target = (ProjectType) object;
                    target.removeAllScene();
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new com.brinono.cgate.tag.model.Scene();
            }
        };
        _xmlFieldDescriptor.setSchemaType("com.brinono.cgate.tag.model.Scene");
        _xmlFieldDescriptor.setHandler(_sceneHandler);
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        // Third in the sequence: Scene elements come after Route elements and before Config
        // elements.
        addSequenceElement(_xmlFieldDescriptor);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(0);
        _xmlFieldDescriptor.setValidator(_fieldValidator);
        // -- _configList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(com.brinono.cgate.tag.model.Config.class,
                "_configList", "Config", NodeType.Element);
        // Same pattern for Config elements through getConfig, addConfig and removeAllConfig.
        org.exolab.castor.xml.XMLFieldHandler _configHandler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                ProjectType target = (ProjectType) object;
                return target.getConfig();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    ProjectType target = (ProjectType) object;
                    target.addConfig((com.brinono.cgate.tag.model.Config) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
                try {
                    ProjectType target = (ProjectType) object;
                    target.removeAllConfig();
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new com.brinono.cgate.tag.model.Config();
            }
        };
        _xmlFieldDescriptor.setSchemaType("com.brinono.cgate.tag.model.Config");
        _xmlFieldDescriptor.setHandler(_configHandler);
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        // The last sequence member, so Config elements must close the ProjectType content.
        addSequenceElement(_xmlFieldDescriptor);
        _fieldValidator = new FieldValidator();
        _fieldValidator.setMinOccurs(0);
        _xmlFieldDescriptor.setValidator(_fieldValidator);
    }

    // --------------------/
    // - Method Selectors -/
    // -------------------/
    // -- -- -- -- org.exolab.castor.mapping.AccessMode getAccessMode() : --
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is given for ProjectType.
        return null;
    }

    // -- -- -- -- org.exolab.castor.mapping.FieldDescriptor getIdentity() :
    // --
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Because identity is never assigned in this class, this branch always delegates to the
        // superclass.
        if (identity == null)
            return super.getIdentity();
        return identity;
    }

    // -- -- -- -- java.lang.Class getJavaClass() : --
    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.ProjectType.class;
    }

    // -- -- -- -- java.lang.String getNameSpacePrefix() : --
    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    // -- -- -- -- java.lang.String getNameSpaceURI() : --
    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    // -- -- -- -- org.exolab.castor.xml.TypeValidator getValidator() : --
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returns itself, so validating a ProjectType runs the FieldValidators attached in the
        // constructor, such as the minOccurs 0 rule on each list.
        return this;
    }

    // -- -- -- -- java.lang.String getXMLName() : --
    @Override
    public java.lang.String getXMLName() {
        // Returns the type name "ProjectType", not an element name.
        return xmlName;
    }

    // -- -- -- -- boolean isElementDefinition() : --
    @Override
    public boolean isElementDefinition() {
        // Returns false, marking this descriptor as a type description that element descriptors
        // build on.
        return elementDefinition;
    }
}// End
// Class:ProjectTypeDescriptor

/*
 * Builds the Castor mapping for PatchTargetType: an ordered sequence of five string elements
 * (UnitType, MinVersion, MaxVersion, CurrentPatchVersion and CatalogNumber) followed by a Patches
 * element. Each child gets a field descriptor, an anonymous handler that calls the matching
 * PatchTargetType getter or setter, and a FieldValidator. Each is registered both as a field and
 * as the next sequence element, so registration order is document order. Every child except
 * CatalogNumber is required. PatchTargetDescriptor reuses this setup through its superclass
 * constructor.
 */
package com.brinono.cgate.cbus.pp.patchinfo.descriptors;

import com.brinono.cgate.cbus.pp.patchinfo.PatchTargetType;
import com.brinono.cgate.cbus.pp.patchinfo.Patches;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Extends the generic Castor class descriptor, whose field list and sequence are filled in by the
 * constructor below.
 */
public class PatchTargetTypeDescriptor extends XMLClassDescriptorImpl {


    public PatchTargetTypeDescriptor() {
        super();
        // The fields declared after the constructor are usable here because Java completes all
        // field initialization before this body runs, and these declarations have no initializers.
        this.nameSpaceURI = "http://www.brinono.com/cis/schema/2004/patchinfo.xsd";
        this.xmlName = "PatchTargetType";
        // false marks this as a named type, not an element; PatchTargetDescriptor supplies the
        // element.
        this.elementDefinition = false;

        // -- set grouping compositor
        {
            // With a sequence compositor, the order of the addSequenceElement calls below is the
            // order the child elements must follow.
            setCompositorAsSequence();
        }
        // These three locals are reused for each child in turn, overwritten once the previous
        // descriptor is registered.
        XMLFieldDescriptorImpl descriptor = null;
        XMLFieldHandler handler = null;
        FieldValidator validator = null;
        // -- initialize element descriptors

        // -- _unitType
        descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_unitType", "UnitType", NodeType.Element);
        // UnitType and the other String children are flagged immutable, so each value is replaced
        // whole through setValue.
        descriptor.setImmutable(true);
        handler = (new XMLFieldHandler() {
            public Object getValue(final Object object) throws IllegalStateException {
                final PatchTargetType target = (PatchTargetType) object;
                return target.getUnitType();
            }


            public void setValue(final Object object, final Object value) throws IllegalStateException,
                    IllegalArgumentException {
                // Casting the wrong object or value type throws here; any failure is rethrown as
                // IllegalStateException holding the original message.
                try {
                    final PatchTargetType target = (PatchTargetType) object;
                    target.setUnitType((java.lang.String) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }


            // null tells the unmarshaller there is no object to build; the string value comes from
            // the element text.
            public Object newInstance(final Object parent) {
                return null;
            }
        });
        descriptor.setSchemaType("string");
        descriptor.setHandler(handler);
        descriptor.setNameSpaceURI("http://www.brinono.com/cis/schema/2004/patchinfo.xsd");
        // Required, plus minOccurs 1 below: a PatchTarget without UnitType fails validation.
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);
        addSequenceElement(descriptor);
        validator = new FieldValidator();
        {
            validator.setMinOccurs(1);
            final StringValidator typeValidator = new StringValidator();
            validator.setValidator(typeValidator);
            // preserve keeps surrounding and inner whitespace, so a UnitType of " A B " stays " A
            // B ".
            typeValidator.setWhiteSpace("preserve");
        }
        descriptor.setValidator(validator);
        // -- _minVersion
        descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_minVersion", "MinVersion", NodeType.Element);
        // MinVersion follows UnitType in the sequence and is configured the same way, as a
        // required, whitespace-preserving string.
        descriptor.setImmutable(true);
        handler = (new XMLFieldHandler() {
            public Object getValue(final Object object) throws IllegalStateException {
                final PatchTargetType target = (PatchTargetType) object;
                return target.getMinVersion();
            }


            public void setValue(final Object object, final Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    final PatchTargetType target = (PatchTargetType) object;
                    // Stores the text as a String; nothing here compares it with MaxVersion, so
                    // any pair of strings passes these validators.
                    target.setMinVersion((java.lang.String) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }


            public Object newInstance(final Object parent) {
                return null;
            }
        });
        descriptor.setSchemaType("string");
        descriptor.setHandler(handler);
        descriptor.setNameSpaceURI("http://www.brinono.com/cis/schema/2004/patchinfo.xsd");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);
        addSequenceElement(descriptor);
        validator = new FieldValidator();
        {
            // A missing MinVersion element fails validation because minOccurs is 1.
            validator.setMinOccurs(1);
            final StringValidator typeValidator = new StringValidator();
            validator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        descriptor.setValidator(validator);
        // -- _maxVersion
        descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_maxVersion", "MaxVersion", NodeType.Element);
        // MaxVersion is third in the sequence, so a fragment giving MaxVersion before MinVersion
        // does not match this order.
        descriptor.setImmutable(true);
        handler = (new XMLFieldHandler() {
            public Object getValue(final Object object) throws IllegalStateException {
                final PatchTargetType target = (PatchTargetType) object;
                return target.getMaxVersion();
            }


            public void setValue(final Object object, final Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    final PatchTargetType target = (PatchTargetType) object;
                    // The handler maps straight onto setMaxVersion with no conversion, so the
                    // version text is kept as written.
                    target.setMaxVersion((java.lang.String) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }


            public Object newInstance(final Object parent) {
                return null;
            }
        });
        descriptor.setSchemaType("string");
        descriptor.setHandler(handler);
        descriptor.setNameSpaceURI("http://www.brinono.com/cis/schema/2004/patchinfo.xsd");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);
        addSequenceElement(descriptor);
        validator = new FieldValidator();
        {
            // minOccurs 1 makes MaxVersion mandatory, matching setRequired(true) above.
            validator.setMinOccurs(1);
            final StringValidator typeValidator = new StringValidator();
            validator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        descriptor.setValidator(validator);
        // -- _currentPatchVersion
        descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_currentPatchVersion", "CurrentPatchVersion",
                NodeType.Element);
        // CurrentPatchVersion is the fourth required string child.
        descriptor.setImmutable(true);
        handler = (new XMLFieldHandler() {
            public Object getValue(final Object object) throws IllegalStateException {
                final PatchTargetType target = (PatchTargetType) object;
                return target.getCurrentPatchVersion();
            }


            public void setValue(final Object object, final Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    final PatchTargetType target = (PatchTargetType) object;
                    // A value of another type fails the cast and surfaces as
                    // IllegalStateException.
                    target.setCurrentPatchVersion((java.lang.String) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }


            public Object newInstance(final Object parent) {
                return null;
            }
        });
        descriptor.setSchemaType("string");
        descriptor.setHandler(handler);
        descriptor.setNameSpaceURI("http://www.brinono.com/cis/schema/2004/patchinfo.xsd");
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);
        addSequenceElement(descriptor);
        validator = new FieldValidator();
        {
            // As with the other versions, one occurrence is the minimum.
            validator.setMinOccurs(1);
            final StringValidator typeValidator = new StringValidator();
            validator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        descriptor.setValidator(validator);
        // -- _catalogNumber
        descriptor = new XMLFieldDescriptorImpl(java.lang.String.class, "_catalogNumber", "CatalogNumber",
                NodeType.Element);
        // CatalogNumber, fifth in the sequence, is the only string child without setRequired.
        descriptor.setImmutable(true);
        handler = (new XMLFieldHandler() {
            public Object getValue(final Object object) throws IllegalStateException {
                final PatchTargetType target = (PatchTargetType) object;
                return target.getCatalogNumber();
            }


            public void setValue(final Object object, final Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    final PatchTargetType target = (PatchTargetType) object;
                    target.setCatalogNumber((java.lang.String) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }


            public Object newInstance(final Object parent) {
                return null;
            }
        });
        descriptor.setSchemaType("string");
        descriptor.setHandler(handler);
        descriptor.setNameSpaceURI("http://www.brinono.com/cis/schema/2004/patchinfo.xsd");
        // setRequired is not called for this child, so it stays optional and a PatchTarget may
        // omit CatalogNumber.
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);
        addSequenceElement(descriptor);
        // Unlike the others, this validator sets no minimum count, so zero occurrences pass; when
        // present, the text is kept with its whitespace.
        validator = new FieldValidator();
        {
            final StringValidator typeValidator = new StringValidator();
            validator.setValidator(typeValidator);
            typeValidator.setWhiteSpace("preserve");
        }
        descriptor.setValidator(validator);
        // -- _patches
        descriptor = new XMLFieldDescriptorImpl(Patches.class, "_patches", "Patches", NodeType.Element);
        // Patches is the last child and is a complex element, so its handler builds a container
        // object rather than reading text.
        handler = (new XMLFieldHandler() {
            public Object getValue(final Object object) throws IllegalStateException {
                final PatchTargetType target = (PatchTargetType) object;
                return target.getPatches();
            }


            public void setValue(final Object object, final Object value) throws IllegalStateException,
                    IllegalArgumentException {
                try {
                    final PatchTargetType target = (PatchTargetType) object;
                    target.setPatches((Patches) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }


            // The unmarshaller receives an empty Patches from here, fills it from the nested XML,
            // and then hands it to setValue.
            public Object newInstance(final Object parent) {
                return new Patches();
            }
        });
        descriptor.setSchemaType("com.brinono.cgate.cbus.pp.patchinfo.Patches");
        descriptor.setHandler(handler);
        descriptor.setNameSpaceURI("http://www.brinono.com/cis/schema/2004/patchinfo.xsd");
        // Required, and with minOccurs 1 below, so a PatchTarget with no Patches element fails
        // validation even if all five strings are present.
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);
        addSequenceElement(descriptor);
        validator = new FieldValidator();
        {
            validator.setMinOccurs(1);
        }
        descriptor.setValidator(validator);
    }

    /**
     * Declared after the constructor but assigned in it; only the first three receive values.
     */
    private String nameSpaceURI;
    private String xmlName;
    private boolean elementDefinition;
    private String nameSpacePrefix;
    private XMLFieldDescriptor identity;


    public Class getJavaClass() {
        return PatchTargetType.class;
    }


    public String getNameSpaceURI() {
        return this.nameSpaceURI;
    }


    public String getXMLName() {
        return this.xmlName;
    }


    public boolean isElementDefinition() {
        return this.elementDefinition;
    }


    public String getNameSpacePrefix() {
        return this.nameSpacePrefix;
    }


    /**
     * Nothing in this class assigns identity, so this returns null; PatchTargetDescriptor falls
     * back to this method.
     */
    public FieldDescriptor getIdentity() {
        return this.identity;
    }


    public AccessMode getAccessMode() {
        return null;
    }


    /**
     * Returning the descriptor itself means validating a PatchTargetType runs the field validators
     * registered in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }
}

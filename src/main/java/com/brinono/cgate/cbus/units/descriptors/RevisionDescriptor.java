/*
 * Castor XML class descriptor that maps Revision to a sequence of five String child elements. It
 * builds one field descriptor per entry of NAMES in a loop. Each field's handler picks the
 * Revision getter or setter by its loop index, so the NAMES order, the switch cases and the
 * required cut-off at index 4 must stay in step. The sequence compositor makes the NAMES order the
 * expected element order.
 */
package com.brinono.cgate.cbus.units.descriptors;

import com.brinono.cgate.cbus.units.Revision;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;

/**
 * Descriptor for the Revision element: String elements in sequence, UnitType, MinVersion,
 * MaxVersion and ClassName (required) and UnitSpecName (optional, as in the .spe files).
 */
public class RevisionDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private static final String NS = "http://www.brinono.com/cis/schema/2002/cbusunits.xsd";
    /**
     * The index selects the accessor in the handler switch, and indices below 4 are required, so
     * reordering this array changes both.
     */
    private static final String[] NAMES = { "UnitType", "MinVersion", "MaxVersion", "ClassName", "UnitSpecName" };

    private org.exolab.castor.xml.XMLFieldDescriptor identityField;

    public RevisionDescriptor() {
        super();
        setCompositorAsSequence();
        for (int ix = 0; ix < NAMES.length; ++ix) {
            // Copy of the loop index that the anonymous handler can capture, since it may only use
            // a final local; it is the switch key below.
            final int field = ix;
            // The Java field name is derived from the XML name: "UnitType" gives "_unitType" and
            // "UnitSpecName" gives "_unitSpecName".
            org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                java.lang.String.class, "_" + Character.toLowerCase(NAMES[ix].charAt(0)) + NAMES[ix].substring(1),
                NAMES[ix], org.exolab.castor.xml.NodeType.Element);
            temp.setImmutable(true);
            temp.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
                public java.lang.Object getValue( java.lang.Object object ) throws IllegalStateException
                {
                    Revision target = (Revision) object;
                    switch (field) {
                        case 0: return target.getUnitType();
                        case 1: return target.getMinVersion();
                        case 2: return target.getMaxVersion();
                        case 3: return target.getClassName();
                        // The default branch serves index 4, UnitSpecName; a name added to NAMES
                        // needs its own case ahead of it.
                        default: return target.getUnitSpecName();
                    }
                }
                public void setValue( java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException
                {
                    Revision target = (Revision) object;
                    switch (field) {
                        case 0: target.setUnitType((java.lang.String) value); break;
                        case 1: target.setMinVersion((java.lang.String) value); break;
                        case 2: target.setMaxVersion((java.lang.String) value); break;
                        case 3: target.setClassName((java.lang.String) value); break;
                        default: target.setUnitSpecName((java.lang.String) value); break;
                    }
                }
                public java.lang.Object newInstance(java.lang.Object parent) {
                    // No object is created here; each value reaches the Revision through setValue.
                    return null;
                }
            });
            temp.setSchemaType("string");
            temp.setNameSpaceURI(NS);
            // Indices 0 to 3 (UnitType through ClassName) are required, and index 4, UnitSpecName,
            // is optional.
            temp.setRequired(field < 4);
            temp.setMultivalued(false);
            addFieldDescriptor(temp);
            // Adding the field to the sequence makes its loop position its place in the element
            // order.
            addSequenceElement(temp);
            org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // minOccurs mirrors setRequired: 1 for the first four fields and 0 for UnitSpecName.
            fieldValidator.setMinOccurs(field < 4 ? 1 : 0);
            temp.setValidator(fieldValidator);
        }
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identityField;
    }

    public Class getJavaClass() {
        return Revision.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return null;
    }

    public java.lang.String getNameSpaceURI() {
        return NS;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return "Revision";
    }

    public boolean isElementDefinition() {
        return true;
    }

}

/*
 * Tells Castor how a PatchInfo object maps to the top-level PatchInfo element. It reuses the field
 * mappings that PatchInfoTypeDescriptor builds in its constructor, which runs through super(). It
 * changes only the element name, the namespace and the element-definition flag, so the
 * PatchInfoVersion and PatchTargets children are read and written in the same order.
 */
package com.brinono.cgate.cbus.pp.patchinfo.descriptors;

import com.brinono.cgate.cbus.pp.patchinfo.PatchInfo;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

/**
 * Class descriptor for class PatchInfo
 *
 *
 * @see com.brinono.cgate.cbus.pp.patchinfo.PatchInfo
 */
public class PatchInfoDescriptor extends PatchInfoTypeDescriptor {

    

    private String nameSpaceURI;
    private String xmlName;
    private boolean elementDefinition;
    private String nameSpacePrefix;
    private XMLFieldDescriptor identity;


    public PatchInfoDescriptor() {
        super();
        // Records a separate type descriptor as the parent without copying its fields; this
        // instance already holds the same fields from its own superclass constructor.
        setExtendsWithoutFlatten(new PatchInfoTypeDescriptor());
        nameSpaceURI = "http://www.brinono.com/cis/schema/2004/patchinfo.xsd";
        xmlName = "PatchInfo";
        elementDefinition = true;
    }

    public Class getJavaClass() {
        return PatchInfo.class;
    }

    public String getNameSpaceURI() {
        return nameSpaceURI;
    }

    public String getXMLName() {
        return xmlName;
    }

    public boolean isElementDefinition() {
        return elementDefinition;
    }

    public String getNameSpacePrefix() {
        return nameSpacePrefix;
    }

    public FieldDescriptor getIdentity() {
        // identity is not set anywhere in this class, so the lookup falls through to
        // PatchInfoTypeDescriptor's getter.
        if (identity == null) {
            return super.getIdentity();
        }
        return identity;
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public TypeValidator getValidator() {
        return this;
    }

}

/*
 * Describes to Castor how a Patch object maps to a top-level XML element. The PatchTypeDescriptor
 * constructor runs first through super(). This class then records a type descriptor as its parent
 * and overrides only the element name, the namespace and the element-definition flag, which the
 * getters report.
 */
package com.brinono.cgate.cbus.pp.patchinfo.descriptors;

import com.brinono.cgate.cbus.pp.patchinfo.Patch;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

/**
 * Class descriptor for class Patch
 * 
 * @see com.brinono.cgate.cbus.pp.patchinfo.Patch
 */
public class PatchDescriptor extends PatchTypeDescriptor {
    
    
    
    private String nameSpaceURI;
    private String xmlName;
    private boolean elementDefinition;
    private String nameSpacePrefix;
    private XMLFieldDescriptor identity;
    
    
    public PatchDescriptor() {
        super();
        // A fresh type descriptor is named as the parent without flattening, so its fields are not
        // copied into this descriptor's own list.
        setExtendsWithoutFlatten(new PatchTypeDescriptor());
        nameSpaceURI = "http://www.brinono.com/cis/schema/2004/patchinfo.xsd";
        xmlName = "Patch";
        elementDefinition = true;
    }
    
    public Class getJavaClass() {
        return Patch.class;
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
        // No identity is assigned in this class, so the parent descriptor's identity is returned.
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

/*
 * Tells Castor how a PatchTarget object maps to the PatchTarget element. It inherits the six-child
 * sequence built by PatchTargetTypeDescriptor's constructor, which runs through super(). It
 * overrides only the element name, the namespace and the element-definition flag, so a PatchTarget
 * element carries UnitType through Patches in that order.
 */
package com.brinono.cgate.cbus.pp.patchinfo.descriptors;

import com.brinono.cgate.cbus.pp.patchinfo.PatchTarget;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

/**
 * Class descriptor for class PatchTarget
 * 
 * @see com.brinono.cgate.cbus.pp.patchinfo.PatchTarget
 */
public class PatchTargetDescriptor extends PatchTargetTypeDescriptor {
    
    
    
    private String nameSpaceURI;
    private String xmlName;
    private boolean elementDefinition;
    private String nameSpacePrefix;
    private XMLFieldDescriptor identity;
    
    
    public PatchTargetDescriptor() {
        super();
        // Names a separate type descriptor as the parent without merging its fields; this
        // instance's field list came from super().
        setExtendsWithoutFlatten(new PatchTargetTypeDescriptor());
        nameSpaceURI = "http://www.brinono.com/cis/schema/2004/patchinfo.xsd";
        xmlName = "PatchTarget";
        elementDefinition = true;
    }
    
    public Class getJavaClass() {
        return PatchTarget.class;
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
        // identity is never set in this class, so the parent's getter is used.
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

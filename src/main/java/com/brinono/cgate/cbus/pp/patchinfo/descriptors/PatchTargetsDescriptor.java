/*
 * Tells Castor how a PatchTargets object maps to the PatchTargets element.
 * PatchTargetsTypeDescriptor's constructor runs first through super() and registers the repeating
 * PatchTarget child. This class only replaces the element name, the namespace and the
 * element-definition flag, and names a fresh type descriptor as its parent.
 */
package com.brinono.cgate.cbus.pp.patchinfo.descriptors;

import com.brinono.cgate.cbus.pp.patchinfo.PatchTargets;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

/**
 * Class descriptor for class PatchTargets
 * 
 * @see com.brinono.cgate.cbus.pp.patchinfo.PatchTargets
 */
public class PatchTargetsDescriptor extends PatchTargetsTypeDescriptor {
    
    
    
    private String nameSpaceURI;
    private String xmlName;
    private boolean elementDefinition;
    private String nameSpacePrefix;
    private XMLFieldDescriptor identity;
    
    
    public PatchTargetsDescriptor() {
        super();
        // The parent is recorded without flattening, so its field list is not merged into this
        // one, which already holds the PatchTarget field.
        setExtendsWithoutFlatten(new PatchTargetsTypeDescriptor());
        nameSpaceURI = "http://www.brinono.com/cis/schema/2004/patchinfo.xsd";
        xmlName = "PatchTargets";
        elementDefinition = true;
    }
    
    public Class getJavaClass() {
        return PatchTargets.class;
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
        // identity is never assigned here, so the type descriptor's getter is used.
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

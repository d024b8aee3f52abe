/*
 * Maps a Project element onto a Project object whose content is exactly what ProjectTypeDescriptor
 * registers through super(). This class supplies only the element name, the Java class and the
 * element flag, set to true.
 */
package com.brinono.cgate.tag.model.descriptors;

/**
 * Descriptor for the Project element, whose content is the one ProjectTypeDescriptor maps.
 */
public class ProjectDescriptor extends ProjectTypeDescriptor {

    private java.lang.String xmlName;
    private boolean elementDefinition;

    public ProjectDescriptor() {
        super();
        setExtendsWithoutFlatten(new com.brinono.cgate.tag.model.descriptors.ProjectTypeDescriptor());
        xmlName = "Project";
        elementDefinition = true;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.Project.class;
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

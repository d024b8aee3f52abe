/*
 * Maps a Languages object to a Languages element in a fixed namespace, holding any number of
 * Language children. Unlike the OID-based descriptors it extends XMLClassDescriptorImpl directly,
 * so it has no inherited content, and it is the only descriptor in this package listing that
 * overrides getNameSpaceURI. Each Language read is created empty, filled through
 * LanguageDescriptor, and appended through addLanguage.
 */
package com.brinono.cgate.tag.model.descriptors;

import com.brinono.cgate.tag.model.Language;
import com.brinono.cgate.tag.model.Languages;

import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Descriptor for the Languages element: Language.
 */
public class LanguagesDescriptor extends XMLClassDescriptorImpl {

    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private boolean elementDefinition;

    public LanguagesDescriptor() {
        super();
        // The namespace URI is returned by getNameSpaceURI for Castor to use as the Languages
        // element's namespace, so changing it changes the namespace that is matched and written.
        nsURI = "http://www.brinono.com/cis/schema/2001/cbus.xsd";
        xmlName = "Languages";
        elementDefinition = true;
        setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        // -- _languageList
        _xmlFieldDescriptor = new XMLFieldDescriptorImpl(Language.class, "_languageList",
                "Language", NodeType.Element);
        _xmlFieldDescriptor.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
                return ((Languages) object).getLanguage();
            }

            public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException,
                    IllegalArgumentException {
                ((Languages) object).addLanguage((Language) value);
            }

            public java.lang.Object newInstance(java.lang.Object parent) {
                return new Language();
            }
        });
        // Multivalued: zero Language elements cause no setValue calls, leaving the list as
        // Languages created it, and each element present adds one entry.
        _xmlFieldDescriptor.setMultivalued(true);
        addFieldDescriptor(_xmlFieldDescriptor);
        addSequenceElement(_xmlFieldDescriptor);
    }

    @Override
    public java.lang.Class getJavaClass() {
        return com.brinono.cgate.tag.model.Languages.class;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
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

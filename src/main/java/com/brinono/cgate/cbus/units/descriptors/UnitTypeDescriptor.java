/*
 * Maps UnitType objects to and from a UnitType element for the Castor XML binding framework, so
 * Castor's marshaller and unmarshaller can write and read them. The constructor builds twenty-one
 * field descriptors, one per child element. Each pairs an XML name and schema type with an
 * anonymous handler whose getValue and setValue call UnitType's accessors, plus a validator for
 * occurrence and value checks. Every descriptor is registered both as a field and, in the same
 * order, as a sequence element, so the order of the blocks is the order the child elements must
 * follow. Unset optional ints and booleans travel as null, which the handlers turn into UnitType's
 * has and delete calls.
 */
package com.brinono.cgate.cbus.units.descriptors;

import com.brinono.cgate.cbus.units.FirmwareRevisions;
import com.brinono.cgate.cbus.units.Properties;
import com.brinono.cgate.cbus.units.SubUnits;
import com.brinono.cgate.cbus.units.UnitType;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.IntValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class descriptor for UnitType; all of its mapping is set up once in the constructor, and the
 * overridden getters below report the fixed class, name and namespace data that Castor reads when
 * it matches elements to this class.
 */
public class UnitTypeDescriptor extends XMLClassDescriptorImpl {


      /**
       * Namespace prefix reported by getNameSpacePrefix; the constructor never assigns it, so it
       * stays null.
       */
      private java.lang.String nsPrefix;
      /**
       * Namespace URI for the UnitType element itself; each field descriptor below is given the
       * same URI separately through setNameSpaceURI.
       */
      private java.lang.String nsURI;
      /**
       * Local element name matched against incoming XML and written on output; it must agree with
       * the name used in the schema.
       */
      private java.lang.String xmlName;
      /**
       * Set to false in the constructor and returned unchanged by isElementDefinition.
       */
      private boolean elementDefinition;
      /**
       * Identity field descriptor returned by getIdentity; nothing here assigns it, so UnitType is
       * mapped with no identity field.
       */
      private org.exolab.castor.xml.XMLFieldDescriptor identity;


      /**
       * Builds every field mapping in a fixed order. The locals desc, handler and fieldValidator
       * are reused for each block, so each block must create fresh objects before it configures
       * them; setting a property after the next block has reassigned desc would change the wrong
       * field.
       */
      public UnitTypeDescriptor() {
            super();
            // The URI set here must match the namespace the field descriptors use, or child
            // elements will not be matched to this class.
            nsURI = "http://www.brinono.com/cis/schema/2002/cbusunits.xsd";
            xmlName = "UnitType";
            // Stored for isElementDefinition and not changed anywhere else in this class.
            elementDefinition = false;
            // Declares the children as a sequence, which makes the order of the later
            // addSequenceElement calls the order the elements are expected in.
            this.setCompositorAsSequence();

            org.exolab.castor.xml.XMLFieldDescriptor targetDescriptor = null;
            XMLFieldDescriptorImpl desc;
            XMLFieldHandler handler;
            FieldValidator fieldValidator;

            //java.lang.String UnitTitle    :    "UnitTitle"
            desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_unitTitle", "UnitTitle", org.exolab.castor.xml.NodeType.Element);
            // Each of the seven String fields is marked immutable, because a String value can only
            // be replaced through the setter and never changed in place.
            desc.setImmutable(true);
            // Anonymous handler that connects the UnitTitle element to UnitType's getUnitTitle and
            // setUnitTitle; the String blocks that follow repeat this pattern for their own
            // accessors.
            handler = (new XMLFieldHandler() {

                  // Returns the current title for marshalling; a null title is passed through
                  // unchanged to Castor.
                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        return target.getUnitTitle();
                  }

                  // The cast and the setter run inside one try block, so a value of the wrong
                  // type, or any exception the setter throws, comes out as an
                  // IllegalStateException.
                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              target.setUnitTitle((String) value);
                        } catch (java.lang.Exception ex) {
                              // Only the text of ex.toString() is carried into the new exception,
                              // not the exception object itself, so callers see the original type
                              // and message but not its stack trace.
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  // Returns null because a String is text content and Castor has no child object
                  // to create for it; only the object-valued fields below return a new instance
                  // here.
                  public Object newInstance(Object parent) {
                        return null;
                  }
            });
            // The schema type "string" tells Castor to treat the element content as plain text.
            desc.setSchemaType("string");
            desc.setHandler(handler);
            // Each field gets the same namespace URI as the class, so child elements must be
            // qualified with it to match.
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            // UnitTitle is the only field marked required; every other field in this class may be
            // absent from the XML.
            desc.setRequired(true);
            // Single-valued: one UnitTitle per UnitType, handled by setUnitTitle replacing any
            // earlier value.
            desc.setMultivalued(false);
            // Registers the descriptor for lookup by name; addSequenceElement further down also
            // fixes its position in the sequence.
            addFieldDescriptor(desc);

                //validation code for: _unitTitle
                fieldValidator = new FieldValidator();

                // Minimum occurrence of 1 backs up setRequired(true): a UnitType with no UnitTitle
                // element fails validation. No other field in this class sets a minimum above 0.
                fieldValidator.setMinOccurs(1);
                { //-- local scope
                  StringValidator typeValidator = new StringValidator();
                  // Whitespace mode "preserve" keeps the text exactly as read, so leading,
                  // trailing and repeated spaces in the title are not trimmed or collapsed.
                  typeValidator.setWhiteSpace("preserve");
                  fieldValidator.setValidator(typeValidator);
                }
                // The validator has to be attached to desc before the sequence registration below
                // so that checks on this element use it.
                desc.setValidator(fieldValidator);
                // First sequence element, so UnitTitle must be the first child of UnitType.
                addSequenceElement(desc);

            //java.lang.String Description    :    "Description"
            desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_description", "Description", org.exolab.castor.xml.NodeType.Element);
            // Description follows the same pattern as UnitTitle but sets no required flag and no
            // minOccurs, so the element may be left out.
            desc.setImmutable(true);
            handler = (new XMLFieldHandler() {

                  // Reads the description for output; null is returned as is when none has been
                  // set.
                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        return target.getDescription();
                  }

                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              target.setDescription((String) value);
                        } catch (java.lang.Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  public Object newInstance(Object parent) {
                        return null;
                  }
            });
            desc.setSchemaType("string");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            // Single-valued, so a second Description element would go through setDescription again
            // rather than adding a value.
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

                //validation code for: _description
                fieldValidator = new FieldValidator();

                { //-- local scope
                  StringValidator typeValidator = new StringValidator();
                  typeValidator.setWhiteSpace("preserve");
                  fieldValidator.setValidator(typeValidator);
                }
                desc.setValidator(fieldValidator);
                // Second in the sequence, after UnitTitle and before MarketingURL.
                addSequenceElement(desc);

            //java.lang.String MarketingURL    :    "MarketingURL"
            desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_marketingURL", "MarketingURL", org.exolab.castor.xml.NodeType.Element);
            // MarketingURL is kept as plain text; nothing here checks that it is a well-formed
            // URL, only the string validator below applies.
            desc.setImmutable(true);
            handler = (new XMLFieldHandler() {

                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        return target.getMarketingURL();
                  }

                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              target.setMarketingURL((String) value);
                        } catch (java.lang.Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  public Object newInstance(Object parent) {
                        return null;
                  }
            });
            desc.setSchemaType("string");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

                //validation code for: _marketingURL
                fieldValidator = new FieldValidator();

                { //-- local scope
                  StringValidator typeValidator = new StringValidator();
                  // Preserves whitespace exactly, the same as the other String fields.
                  typeValidator.setWhiteSpace("preserve");
                  fieldValidator.setValidator(typeValidator);
                }
                desc.setValidator(fieldValidator);
                addSequenceElement(desc);

            //java.lang.String SupportURL    :    "SupportURL"
            desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_supportURL", "SupportURL", org.exolab.castor.xml.NodeType.Element);
            // SupportURL, like MarketingURL, is optional text with no format check beyond the
            // string validator.
            desc.setImmutable(true);
            handler = (new XMLFieldHandler() {

                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        return target.getSupportURL();
                  }

                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              target.setSupportURL((String) value);
                        } catch (java.lang.Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  public Object newInstance(Object parent) {
                        return null;
                  }
            });
            desc.setSchemaType("string");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

                //validation code for: _supportURL
                fieldValidator = new FieldValidator();

                { //-- local scope
                  StringValidator typeValidator = new StringValidator();
                  typeValidator.setWhiteSpace("preserve");
                  fieldValidator.setValidator(typeValidator);
                }
                desc.setValidator(fieldValidator);
                // Fourth in the sequence; SubUnits must follow SupportURL.
                addSequenceElement(desc);

            //SubUnits SubUnits    :    "SubUnits"
            desc = new XMLFieldDescriptorImpl(com.brinono.cgate.cbus.units.SubUnits.class, "_subUnits", "SubUnits", org.exolab.castor.xml.NodeType.Element);
            // SubUnits maps to a whole child object rather than text, so it is not marked
            // immutable and its handler creates a new instance for the unmarshaller to fill in.
            handler = (new XMLFieldHandler() {

                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        return target.getSubUnits();
                  }

                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              // Replaces the whole SubUnits object; the field is single-valued, so
                              // no merging with an earlier value happens here.
                              target.setSubUnits((SubUnits) value);
                        } catch (java.lang.Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  // Called while reading XML to create the object that the nested SubUnits element
                  // is read into before setValue attaches it to the parent.
                  public Object newInstance(Object parent) {
                        return new SubUnits();
                  }
            });
            // The schema type is the fully qualified class name rather than an XML built-in type,
            // marking this as a complex child object.
            desc.setSchemaType("com.brinono.cgate.cbus.units.SubUnits");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

                //validation code for: _subUnits
                fieldValidator = new FieldValidator();

                // Only an empty FieldValidator is attached, with no type validator, so no value
                // checks run on SubUnits here and it is optional.
                desc.setValidator(fieldValidator);
                addSequenceElement(desc);

            //java.lang.String CatalogNumber    :    "CatalogNumber"
            desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_catalogNumber", "CatalogNumber", org.exolab.castor.xml.NodeType.Element);
            // CatalogNumber returns to the String pattern: immutable, string schema type,
            // whitespace preserved.
            desc.setImmutable(true);
            handler = (new XMLFieldHandler() {

                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        return target.getCatalogNumber();
                  }

                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              target.setCatalogNumber((String) value);
                        } catch (java.lang.Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  public Object newInstance(Object parent) {
                        return null;
                  }
            });
            desc.setSchemaType("string");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

                //validation code for: _catalogNumber
                fieldValidator = new FieldValidator();

                { //-- local scope
                  StringValidator typeValidator = new StringValidator();
                  typeValidator.setWhiteSpace("preserve");
                  fieldValidator.setValidator(typeValidator);
                }
                desc.setValidator(fieldValidator);
                addSequenceElement(desc);

            //java.lang.String AlternativeCatalogNumbers    :    "AlternativeCatalogNumbers"
            desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_alternativeCatalogNumbers", "AlternativeCatalogNumbers", org.exolab.castor.xml.NodeType.Element);
            // AlternativeCatalogNumbers is a single String field, so several alternatives would
            // have to share one text value; the descriptor is not multivalued.
            desc.setImmutable(true);
            handler = (new XMLFieldHandler() {

                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        return target.getAlternativeCatalogNumbers();
                  }

                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              target.setAlternativeCatalogNumbers((String) value);
                        } catch (java.lang.Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  public Object newInstance(Object parent) {
                        return null;
                  }
            });
            desc.setSchemaType("string");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

                //validation code for: _alternativeCatalogNumbers
                fieldValidator = new FieldValidator();

                { //-- local scope
                  StringValidator typeValidator = new StringValidator();
                  typeValidator.setWhiteSpace("preserve");
                  fieldValidator.setValidator(typeValidator);
                }
                desc.setValidator(fieldValidator);
                addSequenceElement(desc);

            //java.lang.String Barcode    :    "Barcode"
            desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_barcode", "Barcode", org.exolab.castor.xml.NodeType.Element);
            // Barcode is kept as text with whitespace preserved; no digit or length check is made
            // here.
            desc.setImmutable(true);
            handler = (new XMLFieldHandler() {

                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        return target.getBarcode();
                  }

                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              target.setBarcode((String) value);
                        } catch (java.lang.Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  public Object newInstance(Object parent) {
                        return null;
                  }
            });
            desc.setSchemaType("string");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

                //validation code for: _barcode
                fieldValidator = new FieldValidator();

                { //-- local scope
                  StringValidator typeValidator = new StringValidator();
                  typeValidator.setWhiteSpace("preserve");
                  fieldValidator.setValidator(typeValidator);
                }
                desc.setValidator(fieldValidator);
                addSequenceElement(desc);

            //FirmwareRevisions FirmwareRevisions    :    "FirmwareRevisions"
            desc = new XMLFieldDescriptorImpl(com.brinono.cgate.cbus.units.FirmwareRevisions.class, "_firmwareRevisions", "FirmwareRevisions", org.exolab.castor.xml.NodeType.Element);
            // FirmwareRevisions is a nested object like SubUnits: not immutable, created by
            // newInstance, and attached whole by setValue.
            handler = (new XMLFieldHandler() {

                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        return target.getFirmwareRevisions();
                  }

                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              target.setFirmwareRevisions((FirmwareRevisions) value);
                        } catch (java.lang.Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  public Object newInstance(Object parent) {
                        // Gives the unmarshaller a fresh FirmwareRevisions to read the nested
                        // element into.
                        return new FirmwareRevisions();
                  }
            });
            desc.setSchemaType("com.brinono.cgate.cbus.units.FirmwareRevisions");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

                //validation code for: _firmwareRevisions
                fieldValidator = new FieldValidator();

                // An empty FieldValidator, so only the default occurrence rules apply and the
                // element may be missing.
                desc.setValidator(fieldValidator);
                addSequenceElement(desc);

            //int InputCount    :    "InputCount"
            desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_inputCount", "InputCount", org.exolab.castor.xml.NodeType.Element);
            // The six int handlers (InputCount, OutputCount, GroupCount, Impedance, CurrentDrawn,
            // CurrentSupplied) all follow this pattern of boxing on read and using null to mean
            // unset.
            handler = (new XMLFieldHandler() {

                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        // A primitive int cannot be null, so the has flag decides presence: when
                        // it is false, null is returned and the marshaller treats the element as
                        // absent instead of writing a default 0.
                        if (!target.hasInputCount()) {
                              return null;
                        }

                        // Boxes the primitive for Castor's Object interface; for example a stored
                        // count of 4 is returned as Integer 4.
                        return new java.lang.Integer(target.getInputCount());
                  }

                  // Receives the converted Integer while reading, or null when the value is being
                  // cleared.
                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              // Null clears the value through deleteInputCount, so a later
                              // getValue returns null again rather than an old count.
                              if (value == null) {
                                    target.deleteInputCount();
                              } else {
                                    // The value must arrive as an Integer; any other type throws
                                    // ClassCastException, which the catch below turns into an
                                    // IllegalStateException.
                                    target.setInputCount((Integer) value);
                              }
                        } catch (java.lang.Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  public Object newInstance(Object parent) {
                        return null;
                  }
            });
            desc.setSchemaType("int");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

                //validation code for: _inputCount
                fieldValidator = new FieldValidator();

                { //-- local scope
                  IntValidator typeValidator = new IntValidator();
                  // The bounds are the full int range, so this check accepts every int: for
                  // example -5, 0 and 2147483647 all pass. Text that cannot be read as an int
                  // fails before this range check is reached.
                  typeValidator.setMinInclusive(Integer.MIN_VALUE);
                  typeValidator.setMaxInclusive(Integer.MAX_VALUE);
                  fieldValidator.setValidator(typeValidator);
                }
                desc.setValidator(fieldValidator);
                // Tenth in the sequence, after FirmwareRevisions and before OutputCount.
                addSequenceElement(desc);

            //int OutputCount    :    "OutputCount"
            desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_outputCount", "OutputCount", org.exolab.castor.xml.NodeType.Element);
            // OutputCount handler: identical logic to InputCount, using the hasOutputCount,
            // deleteOutputCount and setOutputCount accessors.
            handler = (new XMLFieldHandler() {

                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        // Unset means null here, so an OutputCount of 0 that was set explicitly is
                        // still written, while an unset one is left out.
                        if (!target.hasOutputCount()) {
                              return null;
                        }

                        return new java.lang.Integer(target.getOutputCount());
                  }

                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              if (value == null) {
                                    target.deleteOutputCount();
                              } else {
                                    target.setOutputCount((Integer) value);
                              }
                        } catch (java.lang.Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  public Object newInstance(Object parent) {
                        return null;
                  }
            });
            desc.setSchemaType("int");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

                //validation code for: _outputCount
                fieldValidator = new FieldValidator();

                { //-- local scope
                  IntValidator typeValidator = new IntValidator();
                  typeValidator.setMinInclusive(Integer.MIN_VALUE);
                  typeValidator.setMaxInclusive(Integer.MAX_VALUE);
                  fieldValidator.setValidator(typeValidator);
                }
                desc.setValidator(fieldValidator);
                addSequenceElement(desc);

            //int GroupCount    :    "GroupCount"
            desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_groupCount", "GroupCount", org.exolab.castor.xml.NodeType.Element);
            // GroupCount handler, using the same has, delete and set trio as the other optional
            // ints.
            handler = (new XMLFieldHandler() {

                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        if (!target.hasGroupCount()) {
                              return null;
                        }

                        return new java.lang.Integer(target.getGroupCount());
                  }

                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              // Null clears the group count rather than storing 0.
                              if (value == null) {
                                    target.deleteGroupCount();
                              } else {
                                    target.setGroupCount((Integer) value);
                              }
                        } catch (java.lang.Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  public Object newInstance(Object parent) {
                        return null;
                  }
            });
            desc.setSchemaType("int");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

                //validation code for: _groupCount
                fieldValidator = new FieldValidator();

                { //-- local scope
                  IntValidator typeValidator = new IntValidator();
                  typeValidator.setMinInclusive(Integer.MIN_VALUE);
                  typeValidator.setMaxInclusive(Integer.MAX_VALUE);
                  fieldValidator.setValidator(typeValidator);
                }
                desc.setValidator(fieldValidator);
                addSequenceElement(desc);

            //int Impedance    :    "Impedance"
            desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_impedance", "Impedance", org.exolab.castor.xml.NodeType.Element);
            // Impedance handler; the value is a plain int with no unit conversion in this class.
            handler = (new XMLFieldHandler() {

                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        if (!target.hasImpedance()) {
                              return null;
                        }

                        // Boxes the stored impedance; for example a stored 100 is returned as
                        // Integer 100.
                        return new java.lang.Integer(target.getImpedance());
                  }

                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              if (value == null) {
                                    target.deleteImpedance();
                              } else {
                                    target.setImpedance((Integer) value);
                              }
                        } catch (java.lang.Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  public Object newInstance(Object parent) {
                        return null;
                  }
            });
            desc.setSchemaType("int");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

                //validation code for: _impedance
                fieldValidator = new FieldValidator();

                { //-- local scope
                  IntValidator typeValidator = new IntValidator();
                  typeValidator.setMinInclusive(Integer.MIN_VALUE);
                  typeValidator.setMaxInclusive(Integer.MAX_VALUE);
                  fieldValidator.setValidator(typeValidator);
                }
                desc.setValidator(fieldValidator);
                addSequenceElement(desc);

            //boolean HasClock    :    "HasClock"
            desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_hasClock", "HasClock", org.exolab.castor.xml.NodeType.Element);
            // The five boolean handlers (HasClock, HasBurden, IsAddressable, HasJumpers,
            // HasSerialNumber) follow this pattern, returning null when unset and the shared
            // Boolean constants otherwise.
            handler = (new XMLFieldHandler() {

                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        // Without this check an unset flag would be written as false; returning
                        // null keeps "not given" distinct from "false".
                        if (!target.hasHasClock()) {
                              return null;
                        }

                        // Returns Boolean.TRUE or Boolean.FALSE rather than a new Boolean, so both
                        // results are the shared constants.
                        if (target.getHasClock()) {
                              return Boolean.TRUE;
                        }
                        return Boolean.FALSE;
                  }

                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              // if null, use delete method for optional primitives              
                              if (value == null) {
                                    target.deleteHasClock();
                              } else {
                                    // The value must already be a Boolean; the cast fails for
                                    // anything else, and the catch reports that as an
                                    // IllegalStateException.
                                    target.setHasClock((Boolean) value);
                              }
                        } catch (java.lang.Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  public Object newInstance(Object parent) {
                        return null;
                  }
            });
            // The schema type "boolean" names the XML Schema boolean type for this element's text.
            desc.setSchemaType("boolean");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

                //validation code for: _hasClock
                fieldValidator = new FieldValidator();

                { //-- local scope
                  // BooleanValidator is attached with no extra settings, so only the boolean type
                  // check applies.
                  BooleanValidator typeValidator = new BooleanValidator();
                  fieldValidator.setValidator(typeValidator);
                }
                desc.setValidator(fieldValidator);
                addSequenceElement(desc);

            //boolean HasBurden    :    "HasBurden"
            desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_hasBurden", "HasBurden", org.exolab.castor.xml.NodeType.Element);
            // HasBurden uses the same null-for-unset pattern as HasClock.
            handler = (new XMLFieldHandler() {

                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        if (!target.hasHasBurden()) {
                              return null;
                        }

                        if (target.getHasBurden()) {
                              return Boolean.TRUE;
                        }
                        return Boolean.FALSE;
                  }

                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              // if null, use delete method for optional primitives              
                              if (value == null) {
                                    // Null clears the flag through deleteHasBurden, so its
                                    // presence is reset along with its value.
                                    target.deleteHasBurden();
                              } else {
                                    target.setHasBurden((Boolean) value);
                              }
                        } catch (java.lang.Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  public Object newInstance(Object parent) {
                        return null;
                  }
            });
            desc.setSchemaType("boolean");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

                //validation code for: _hasBurden
                fieldValidator = new FieldValidator();

                { //-- local scope
                  BooleanValidator typeValidator = new BooleanValidator();
                  fieldValidator.setValidator(typeValidator);
                }
                desc.setValidator(fieldValidator);
                addSequenceElement(desc);

            //int CurrentDrawn    :    "CurrentDrawn"
            desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_currentDrawn", "CurrentDrawn", org.exolab.castor.xml.NodeType.Element);
            // CurrentDrawn returns to the optional int pattern, checked against the full int
            // range.
            handler = (new XMLFieldHandler() {

                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        if (!target.hasCurrentDrawn()) {
                              return null;
                        }

                        // Boxes the stored current; for example a stored 18 is returned as Integer
                        // 18.
                        return new java.lang.Integer(target.getCurrentDrawn());
                  }

                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              if (value == null) {
                                    target.deleteCurrentDrawn();
                              } else {
                                    target.setCurrentDrawn((Integer) value);
                              }
                        } catch (java.lang.Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  public Object newInstance(Object parent) {
                        return null;
                  }
            });
            desc.setSchemaType("int");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

                //validation code for: _currentDrawn
                fieldValidator = new FieldValidator();

                { //-- local scope
                  IntValidator typeValidator = new IntValidator();
                  typeValidator.setMinInclusive(Integer.MIN_VALUE);
                  typeValidator.setMaxInclusive(Integer.MAX_VALUE);
                  fieldValidator.setValidator(typeValidator);
                }
                desc.setValidator(fieldValidator);
                addSequenceElement(desc);

            //int CurrentSupplied    :    "CurrentSupplied"
            desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_currentSupplied", "CurrentSupplied", org.exolab.castor.xml.NodeType.Element);
            // CurrentSupplied follows the same pattern as CurrentDrawn, with its own has, delete
            // and set accessors.
            handler = (new XMLFieldHandler() {

                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        if (!target.hasCurrentSupplied()) {
                              return null;
                        }

                        return new java.lang.Integer(target.getCurrentSupplied());
                  }

                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              // Null clears the supplied current instead of storing 0, so the
                              // element is left out on the next write.
                              if (value == null) {
                                    target.deleteCurrentSupplied();
                              } else {
                                    target.setCurrentSupplied((Integer) value);
                              }
                        } catch (java.lang.Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  public Object newInstance(Object parent) {
                        return null;
                  }
            });
            desc.setSchemaType("int");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

                //validation code for: _currentSupplied
                fieldValidator = new FieldValidator();

                { //-- local scope
                  IntValidator typeValidator = new IntValidator();
                  typeValidator.setMinInclusive(Integer.MIN_VALUE);
                  typeValidator.setMaxInclusive(Integer.MAX_VALUE);
                  fieldValidator.setValidator(typeValidator);
                }
                desc.setValidator(fieldValidator);
                addSequenceElement(desc);

            //boolean IsAddressable    :    "IsAddressable"
            desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_isAddressable", "IsAddressable", org.exolab.castor.xml.NodeType.Element);
            // IsAddressable handler: the accessor names keep the "Is" prefix, giving
            // hasIsAddressable and getIsAddressable.
            handler = (new XMLFieldHandler() {

                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        if (!target.hasIsAddressable()) {
                              return null;
                        }

                        if (target.getIsAddressable()) {
                              return Boolean.TRUE;
                        }
                        return Boolean.FALSE;
                  }

                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              // if null, use delete method for optional primitives              
                              if (value == null) {
                                    target.deleteIsAddressable();
                              } else {
                                    target.setIsAddressable((Boolean) value);
                              }
                        } catch (java.lang.Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  public Object newInstance(Object parent) {
                        return null;
                  }
            });
            desc.setSchemaType("boolean");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

                //validation code for: _isAddressable
                fieldValidator = new FieldValidator();

                { //-- local scope
                  BooleanValidator typeValidator = new BooleanValidator();
                  fieldValidator.setValidator(typeValidator);
                }
                desc.setValidator(fieldValidator);
                addSequenceElement(desc);

            //boolean HasJumpers    :    "HasJumpers"
            desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_hasJumpers", "HasJumpers", org.exolab.castor.xml.NodeType.Element);
            // HasJumpers handler; its presence check is named hasHasJumpers because the element
            // name itself begins with "Has".
            handler = (new XMLFieldHandler() {

                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        if (!target.hasHasJumpers()) {
                              return null;
                        }

                        if (target.getHasJumpers()) {
                              return Boolean.TRUE;
                        }
                        return Boolean.FALSE;
                  }

                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              // if null, use delete method for optional primitives              
                              if (value == null) {
                                    target.deleteHasJumpers();
                              } else {
                                    target.setHasJumpers((Boolean) value);
                              }
                        } catch (java.lang.Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  public Object newInstance(Object parent) {
                        return null;
                  }
            });
            desc.setSchemaType("boolean");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

                //validation code for: _hasJumpers
                fieldValidator = new FieldValidator();

                { //-- local scope
                  BooleanValidator typeValidator = new BooleanValidator();
                  fieldValidator.setValidator(typeValidator);
                }
                desc.setValidator(fieldValidator);
                addSequenceElement(desc);

            //boolean HasSerialNumber    :    "HasSerialNumber"
            desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_hasSerialNumber", "HasSerialNumber", org.exolab.castor.xml.NodeType.Element);
            // HasSerialNumber handler, the last of the boolean fields, placed just before the
            // Properties list in the sequence.
            handler = (new XMLFieldHandler() {

                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        if (!target.hasHasSerialNumber()) {
                              return null;
                        }

                        if (target.getHasSerialNumber()) {
                              return Boolean.TRUE;
                        }
                        return Boolean.FALSE;
                  }

                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              // if null, use delete method for optional primitives              
                              if (value == null) {
                                    target.deleteHasSerialNumber();
                              } else {
                                    target.setHasSerialNumber((Boolean) value);
                              }
                        } catch (java.lang.Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  public Object newInstance(Object parent) {
                        return null;
                  }
            });
            desc.setSchemaType("boolean");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            desc.setMultivalued(false);
            addFieldDescriptor(desc);

                //validation code for: _hasSerialNumber
                fieldValidator = new FieldValidator();

                { //-- local scope
                  BooleanValidator typeValidator = new BooleanValidator();
                  fieldValidator.setValidator(typeValidator);
                }
                desc.setValidator(fieldValidator);
                // Twentieth sequence element; only Properties follows.
                addSequenceElement(desc);

            //Properties Properties    :    "Properties"
            desc = new XMLFieldDescriptorImpl(com.brinono.cgate.cbus.units.Properties.class, "_propertiesList", "Properties", org.exolab.castor.xml.NodeType.Element);
            // Handler for a list field: setValue adds rather than replaces, and resetValue is
            // provided so Castor can empty the list.
            handler = (new XMLFieldHandler() {

                  public java.lang.Object getValue(java.lang.Object object) throws java.lang.IllegalStateException {
                        UnitType target = (UnitType) object;
                        // Returns whatever getProperties gives for the whole collection, which
                        // Castor uses to write out each Properties element.
                        return target.getProperties();
                  }

                  // Called once for each Properties element read, so the order of the elements in
                  // the XML becomes the order of the additions.
                  public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              // addProperties appends; for example three Properties elements
                              // produce three addProperties calls on the same UnitType.
                              target.addProperties((Properties) value);
                        } catch (java.lang.Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  // Lets Castor clear the collection in one step; this is the only handler in this
                  // class with a resetValue.
                  public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
                        try {
                              UnitType target = (UnitType) object;
                              // Removes every entry so that later setValue calls start from an
                              // empty list instead of adding to stale entries.
                              target.removeAllProperties();
                        } catch (Exception ex) {
                              throw new IllegalStateException(ex.toString());
                        }
                  }

                  // Creates a new Properties for each element so every element read fills its own
                  // object before being added.
                  public Object newInstance(Object parent) {
                        return new com.brinono.cgate.cbus.units.Properties();
                  }
            });
            desc.setSchemaType("com.brinono.cgate.cbus.units.Properties");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.brinono.com/cis/schema/2002/cbusunits.xsd");
            // Multivalued is true only for this field, which is what makes the handler's
            // add-per-element behaviour apply.
            desc.setMultivalued(true);
            addFieldDescriptor(desc);

                //validation code for: _propertiesList
                fieldValidator = new FieldValidator();
                // A minimum of 0 lets a UnitType have no Properties elements at all, leaving the
                // collection empty.
                fieldValidator.setMinOccurs(0);
                desc.setValidator(fieldValidator);
                // Last sequence element, so any Properties elements must come after
                // HasSerialNumber.
                addSequenceElement(desc);

      }

      /**
       * Returns null, so this descriptor gives Castor no access mode for UnitType.
       */
      public org.exolab.castor.mapping.AccessMode getAccessMode() {
            return null;
      }

      /**
       * Returns the identity field, which stays null because the constructor never sets one.
       */
      public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
            return identity;
      }

      /**
       * Ties this descriptor to UnitType; the handlers above cast every target object to this
       * class, so another class here would break every getValue and setValue.
       */
      public java.lang.Class getJavaClass() {
            return com.brinono.cgate.cbus.units.UnitType.class;
      }

      /**
       * Returns null, since no prefix is ever stored in nsPrefix.
       */
      public java.lang.String getNameSpacePrefix() {
            return nsPrefix;
      }

      /**
       * Returns the URI set in the constructor, the same one each field descriptor carries.
       */
      public java.lang.String getNameSpaceURI() {
            return nsURI;
      }

      /**
       * The descriptor returns itself as the validator for the class as a whole, on top of the
       * per-field validators set in the constructor.
       */
      public org.exolab.castor.xml.TypeValidator getValidator() {
            return this;
      }

      /**
       * Returns "UnitType", the element name set in the constructor.
       */
      public java.lang.String getXMLName() {
            return xmlName;
      }

      /**
       * Returns the false value set in the constructor.
       */
      public boolean isElementDefinition() {
            return elementDefinition;
      }

}

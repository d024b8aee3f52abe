/*
 * Handles DBSETXML, which replaces one existing element of a tag database with an object that
 * Castor unmarshals from the XML held in the session's response buffer. The address must resolve
 * to exactly one element together with its parent and both class descriptors. The new object then
 * goes into the parent's field, either swapped into a rebuilt array or set through the field
 * handler. After that, the old element's tag, address and OID entries are dropped and the index is
 * rebuilt. On success the database is marked dirty, the change is logged, and the reply carries
 * the new element's OID.
 */
package unnamed;

import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.model.OIDType;
import com.brinono.cgate.tag.model.TaggedCBusEntityType;

import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.XMLFieldDescriptor;

final public class SetXmlCommand extends TagCommandBase
  {
    public SetXmlCommand()
      {
        accessControl = new AccessLevel(4);
        helpLines = new String[]
          {
            "syntax: DBSETXML <dbaddress> << <end-token>",
            "Set the given element to the block of XML supplied following the ",
            "command, ending with a line with the value of <end-token> on it.",
            "Note that the element must exist.  Create the element with DBADD",
            "if there is no existing element, then use this command to populate it.",
            "<dbaddress> is the address of a primitive element that can be set.",
            "<end-token> is a word which, on a line by itself, indicates the",
            "end of the included xml."
          };
        // Registration happens in the constructor, so every new instance registers itself again
        // under "dbsetxml".
        CommandProcessor.registerCommand("dbsetxml", this);
      };

    @Override
    final public boolean execute (
            CommandContext 	context,
      final StringTokenizer st,
      final CommandSession session
    )
      {
        String address = nextArg(st);
        String attribute = null;
        if (address == null)
          {
            reportBadRequest(session);
            return false;
          };
        // The XML body is not taken from the tokens; it comes from session.responseBuffer, which
        // the help text's "<< <end-token>" form supplies.
        StringBuffer data = session.responseBuffer;
        if (data == null)
          {
            session.sendResponse(408, "No XML data supplied");
            return false;
          };
        StringReader sr = new StringReader(data.toString());
        // The database is chosen from the context's default target together with the address.
        TagModel database = TagDatabaseManager.findDatabase(context.getDefaultTarget(), address);
        if (database == null)
          {
            reportNoTagDatabase(session);
            return false;
          };
        Vector vOIDs = new Vector();
        Vector vParents = new Vector();
        Vector vDescs = new Vector();
        Vector vParentDescs = new Vector();

        try
          {
            // collectObjectsAndDescriptors fills four parallel vectors, one entry per match.
            database.collectObjectsAndDescriptors(address, vOIDs, vParents, vDescs, vParentDescs);
          } catch (TagAddressException tae)
          {
            session.sendResponse(401, tae.toString());
            return false;
          };

        /* database search complete, report results */

        if (vOIDs.size() != 1)
          {
            session.sendResponse(401, "Address is not unique. Unique address required for DBSETXML");
            return false;
          };
            if (vDescs.size() != 1 || vParents.size() != 1)
              {
                session.sendResponse(401, "Address is not unique. Unique address required for DBSETXML");
                return false;
              };


            Object object = vOIDs.get(0);
            Object parent = vParents.get(0);
            // Each vector holds one entry here, and those entries describe the same match.
            XMLClassDescriptor desc = (XMLClassDescriptor) vDescs.get(0);
            XMLClassDescriptor parentDesc = (XMLClassDescriptor) vParentDescs.get(0);
            session.debug("object is:" + object);
            session.debug("parent is:" + parent);
            session.debug("desc is:" + desc);
            session.debug("parentDesc is:" + parentDesc);

            // DBSETXML only replaces elements, so a missing object or descriptor is refused rather
            // than created.
            if (desc == null || object == null)
              {
                session.sendResponse(401, "Element not available.  DBSETXML requires and existing element.  Make a new one with  with DBADD if needed.");
                return false;
              };

            Object child = null;
            try
              {
                // The unmarshaller targets the old object's class, so the XML must describe the
                // same type. Lenient sequence order accepts child elements in any order.
                // Validation runs unless tag-validate-db is set to something other than "yes".
                Unmarshaller unmar = new Unmarshaller(object.getClass());
                unmar.setProperty("org.exolab.castor.xml.lenient.sequence.order", "true");
                unmar.setWhitespacePreserve(true);
                unmar.setValidation(ConfigProperties.getParameter("tag-validate-db", "yes").equalsIgnoreCase("yes"));
                // Parsing finishes before the database is touched, so bad XML gives a 446 reply
                // and leaves everything unchanged.
                child = unmar.unmarshal(sr);
              } catch (Exception e)
              {
                session.sendResponse(446, "Unable to set XML: " + e);
                return false;
              };
            try
              {
                // get XML Name of the element
                String xmlName = desc.getXMLName();
                session.debug("child's name is " + xmlName);
                // The parent's field is found by the element's XML name.
                XMLFieldDescriptor field = parentDesc.getFieldDescriptor(xmlName,null,null);
                FieldHandler handler = field.getHandler();
                Object value = handler.getValue(parent);
                session.debug("field value is:" + value);
                // When the field is an array, a new array of the same component type and length is
                // built in which only the entry identical to the old object becomes child; for
                // example [a, old, c] becomes [a, child, c]. The reflective setter name is "set"
                // followed by the XML name unchanged, so "Unit" looks for setUnit taking that
                // exact array class.
                if (value.getClass().isArray())
                  {
                    int length = Array.getLength(value);
		    Object newValue =
		      Array.newInstance(
		        value.getClass().getComponentType(),
			length);
		        for (int i = 0; i < length; i++)
		          {
                            Object n_object = Array.get(value, i);
                            Object new_object = n_object;
                            if (new_object == object)
                                new_object = child;
			    Array.set(newValue, i, new_object);
                          };
                    Class cParent = parent.getClass();
                    String setMethodName = "set" + xmlName;
                    Method m = cParent.getMethod(setMethodName, new Class[] { newValue.getClass() });
                    m.invoke(parent, new Object[] { newValue });
                  }
                else
                  {
                    // Single-valued fields are set directly through the Castor field handler.
                    handler.setValue(parent, child);
                  };
                // The old element leaves the indexes and the new one is indexed.
                if (object instanceof TaggedCBusEntityType)
                  {
                    // Index entries are removed only after the parent holds child. A failed swap,
                    // reported as 401, therefore leaves the indexes as they were.
                    database.removeTagEntry(object);
                    database.removeAddress(object);
                  };
                if (object instanceof OIDType)
                  {
                    database.removeOid(object);
                  };
                // Rebuilding after the removals is what brings the new element into the indexes.
                database.rebuildIndex();

              }
            catch (Exception tae)
              {
                session.sendResponse(401, "Unable to set element: " + tae);
                return false;
              };

            // Reached only after the swap and reindex succeeded.
            database.dirty = true; // tell em the database has been changed
            database.logTagChange(address, null, null);

            // success

            String oid = "-";
            // The reply is "OID=-" when child is not an OIDType or has no OID.
            if (child instanceof OIDType)
                oid = ((OIDType) child).getOID();
            if (oid == null) oid = "-";
            session.sendResponse(301, "OID=" + oid);
            return false;
      };

  }
  ;

/*
 * Implements the DBGET command, which prints the value at a tag database address as one 342
 * response line per value. Trailing slashes are stripped from the address, its database is found
 * through TagDatabaseManager, and model.findObjects returns the matching objects. Each object's
 * class is described through the model's Castor resolver. Objects from the tag model package have
 * their attributes and then their subelements listed as address/name=value lines, while any other
 * object is printed whole with toString.
 */
package unnamed;

import com.brinono.cgate.tag.TagAddressException;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.exolab.castor.xml.ResolverException;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.XMLFieldDescriptor;

public final class DbGetCommand extends TagCommandBase {

    public DbGetCommand() {
        accessControl = new AccessLevel(AccessLevel.MONITOR_LEVEL);

        helpLines = new String[] {
                "syntax: DBGET <dbaddress>",
                "Get the value of the element at dbaddress.  If the address points to an",
                "element with one or more subelements, the subelements are displayed."
        };

        // The command is registered under the lowercase name "dbget" as soon as an instance is
        // built, and it requires at least MONITOR_LEVEL.
        CommandProcessor.registerCommand("dbget", this);
    }

    @Override
    public final boolean execute(final CommandContext context, final StringTokenizer line, final CommandSession session) {
        // get the address from the command line or die
        String address = stripTrailingSlashes(nextArg(line));
        if (address == null) {
            reportBadRequest(session);
            return (false);
        }

        // Get the tag database for the address, or die
        TagModel model = TagDatabaseManager.findDatabase(context.getDefaultTarget(), address);

        if (model == null) {
            reportNoTagDatabase(session);
            return (false);
        }

        XMLClassDescriptor classDescriptor;
        XMLFieldDescriptor[] elementDescriptors;
        XMLFieldDescriptor[] attributeDescriptors;

        Vector elements = null;

        try {
            elements = model.findObjects(address);
        }
        catch (TagAddressException ex) {
            // A bad address ends the command with a 401 carrying the exception text; finishCommand
            // closes the reply here, just as at the normal end.
            session.sendResponse(401, ex.toString());
            session.finishCommand();
            return (false);
        }

        Enumeration enumeration = elements.elements();
        while (enumeration.hasMoreElements()) {
            Object element = enumeration.nextElement();

            classDescriptor = null;
            try {
                // The descriptor is looked up by class name; a ResolverException leaves
                // classDescriptor null, which the check below reports instead of aborting the
                // whole listing.
                classDescriptor = model.getResolver().resolve(element.getClass().getName());
            }
            catch (ResolverException e) {
                // Printed below
            }

            // Check for null
            if (classDescriptor == null) {
                session.sendResponse(401, "Can not describe class");
                // Skips only this object; the remaining objects are still listed.
                continue;
            }

            // If this is a tag database element, dump attributes and subelements
            if (element.getClass().getPackage().getName().equals("com.brinono.cgate.tag.model")) {

                // Dump attributes
                elementDescriptors = classDescriptor.getElementDescriptors();
                attributeDescriptors = classDescriptor.getAttributeDescriptors();

                // Check for null
                if (elementDescriptors == null && attributeDescriptors == null) {
                    // There is no continue here, but with both arrays null neither loop below
                    // runs, so this error line is the only output for the object.
                    session.sendResponse(401, "Fields or attributes not found");
                }

                // Attributes are printed first, each as address/xmlName=value; a null value prints
                // as "null".
                if (attributeDescriptors != null) {
                    Object value = null;
                    for (int i = 0; i < attributeDescriptors.length; i++) {
                        value = attributeDescriptors[i].getHandler().getValue(element);
                        session.sendResponse(342, address + "/"
                                + attributeDescriptors[i].getXMLName() + "=" + value);
                    }
                }

                if (elementDescriptors != null) {
                    Object value = null;
                    for (int i = 0; i < elementDescriptors.length; i++) {
                        value = elementDescriptors[i].getHandler().getValue(element);

                        // Nested values are not expanded. An array prints only its length, e.g.
                        // "zones[3]={}", and a nested model object prints "={}", so seeing their
                        // contents needs another DBGET on the deeper address.
                        if (value != null && value.getClass().isArray()) {
                            session.sendResponse(342, address + "/"
                                    + elementDescriptors[i].getXMLName() + "[" + Integer.toString(Array.getLength(value))
                                    + "]={}");
                        }
                        else if (value != null
                                && value.getClass().getPackage().getName().equals("com.brinono.cgate.tag.model")) {
                            session.sendResponse(342, address + "/"
                                    + elementDescriptors[i].getXMLName() + "={}");
                        }
                        else {
                            session.sendResponse(342, address + "/"
                                    + elementDescriptors[i].getXMLName() + "=" + value);
                        }
                    }
                }
            }
            else {
                // Not a model element: return a "name=value" pair
                session.sendResponse(342, address + "=" + element.toString());
            }
        }

        session.finishCommand();
        return (false);
    }

    /**
     * Removes every trailing slash, e.g. "net/254//" becomes "net/254". A lone "/" becomes "",
     * which is not null and so passes the check in execute.
     */
    private static String stripTrailingSlashes(final String nextArg) {
        String result = null;
        if (nextArg != null) {
            result = new String(nextArg);
            while (result.endsWith("/")) {
                result = result.substring(0, result.length() - 1);
            }
        }
        return (result);
    }
}

/*
 * Answers the DBGETXML command by looking up the tag database entries at an address and writing
 * each one back to the session as XML between begin and end responses. The constructor sets the
 * access level and help text and registers the command as "dbgetxml". execute does the lookup and
 * output.
 */
package unnamed;

import com.brinono.cgate.tag.TagAddressException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Return an entry in the tag database as a string of XML.
 *
 */
public final class DbGetXmlCommand extends TagCommandBase {

    public DbGetXmlCommand()
    {
        accessControl = new AccessLevel(2);

        // define command text
        helpLines = new String[] {
            "syntax: DBGETXML <dbaddress>",
            "Return the element as several lines of XML."
        };
        CommandProcessor.registerCommand("dbgetxml", this);
    }

    @Override
    public final boolean execute (CommandContext context, StringTokenizer st, CommandSession session)
    {
        // get the next token
        String token = nextArg(st);
        if (token == null) {
            reportBadRequest(session);
            return false;
        }

        // does the named database entry exist?
        TagModel tagModel = null;
            // The same token both selects the database, relative to the context's default target,
            // and addresses the objects within it.
            tagModel = TagDatabaseManager.findDatabase(context.getDefaultTarget(), token);
        if (tagModel == null) {
            reportNoTagDatabase(session);
            return false;
        }
        Vector elements = null;
        try {
            elements = tagModel.findObjects(token);
        } catch (TagAddressException e) {
            // badly formed address
            session.sendResponse(401, e.toString());
            return false;
        }

	// Each element gets its own 343/344 frame. A marshalling failure sends 444 for that element,
	// and the loop moves on to the next one.
	Enumeration e = elements.elements();
	while (e.hasMoreElements()) {
            Object element = e.nextElement();
            try {
                session.sendResponse(343, "Begin XML snippet");
                Marshaller marshaller = new Marshaller(session.getStringWriter());
                // Validation stays on unless the tag-validate-db setting is something other than
                // "yes", compared without regard to case.
                marshaller.setValidation(
                    ConfigProperties.getParameter
                    ("tag-validate-db", "yes").equalsIgnoreCase("yes"));
                marshaller.setSuppressNamespaces(true);
                marshaller.setEncoding(TagModel.encoding);
                marshaller.marshal(element);
                // The XML goes into the session's string writer and is sent only when flushed, so
                // it lands between the 343 and 344 lines.
                session.flushStringWriter();
                session.sendResponse(344, "End XML snippet");
            } catch (MarshalException ex) {
                session.sendResponse(444, "XML creation failed: " + ex.getMessage());
            } catch (ValidationException ex) {
                session.sendResponse(444, "XML creation failed: " + ex.getMessage());
            } catch (IOException ex) {
                session.sendResponse(444, "XML creation failed: " + ex.getMessage());
            }
        }
        // Returns false on every path, success included.
        return false;
    }
}

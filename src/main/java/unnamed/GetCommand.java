/*
 * Handles GET/SHOW by resolving an object spec against the context's default target and then
 * reporting on each resolved object. Depending on the second argument, it reports the parameter
 * names, the parameter descriptions, every parameter value, or a single named value. Values use
 * code 300 and description lines use 102. Failures map to 4xx codes: 400 and 401 for addressing,
 * and 402, 408 or 420 for parameters. The method returns false on every path.
 */
package unnamed;

import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;
import com.brinono.cgate.sys.expose.ParameterException;
import com.brinono.cgate.sys.expose.ParameterNotFoundException;
import com.brinono.cgate.sys.expose.ParameterOperationFailedException;
import com.brinono.cgate.sys.expose.ParameterSecurityException;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * GET|SHOW &lt;object-id&gt; &lt;param-name&gt; command - Get an object
 * parameter
 * 
 */
public final class GetCommand extends CommandBase {
    /** Create the command */
    public GetCommand() {
        accessControl = new AccessLevel(2);
        helpLines = new String[] {
            "syntax: GET <object-id> <param-name>",
            "or:     SHOW  <object-id> <param-name>",
            "Show the parameter given in <param-name> for the object",
            "given in <object-id>.",
            "<object-id> is a network, group, unit, application, terminal or system entity",
            "<param-name> is a named parameter or '*' to show all parameters, ",
            "'?' to get a list of parameters, or '??' to get a list of parameters with",
            "descriptions."
        };
    }

    /** Execute the command */
    @Override
    public final boolean execute(CommandContext context, StringTokenizer tok, CommandSession session) {
        // Get an object
        String objectSpec = nextArg(tok);
        // Either argument missing ends the command with a bad-request response before any lookup
        // is attempted.
        if (objectSpec == null) {
            reportBadRequest(session);
            return false;
        }
        
        // Look up the index
        String index = nextArg(tok);
        if (index == null) {
            reportBadRequest(session);
            return false;
        }

        // Process
        ParsedArgs list = null;
        try {
            // A syntax error is reported as 400. A missing object or an unparseable address is
            // reported as 401 with the spec echoed. Each of these ends the command.
            list = AddressResolver.resolve(context.getDefaultTarget(), objectSpec, false, null);
        } catch (AddressSyntaxException e) {
            session.sendResponse(400, e.getMessage());
            return false;
        } catch (DoesNotExistException e) {
            session.sendResponse(401, objectSpec + " (" + e.getMessage() + ")");
            return false;
        } catch (AddressParseException e) {
            session.sendResponse(401, objectSpec + " (" + e.getMessage() + ")");
            return false;
        }

        // Must be at least one object
        if (list.size() < 1) {
            // A spec that resolves to nothing is also reported as 401, with no message text.
            session.sendResponse(401, null);
            return false;
        }

        CBusObject2 obj;
        Enumeration e1 = list.elements();
        // Each object is handled independently. A parameter failure on one object sends an error
        // line but does not stop the loop, so a spec matching several objects can give a mix of
        // 300 and 4xx responses.
        while (e1.hasMoreElements()) {
            obj = (CBusObject2)e1.nextElement();

            // Check for special index values of '?', '??' or '*'
            if (index.equals("?")) {
                // Just print out supported parameters
                session.sendResponseFor(300, obj.settings, "Parameters=" + obj.getParameterNames());
            
            } else if (index.equals("??")) {
                // Print the supported parameters
                String[] list1 = obj.getParameterDescription();
                // Each description line is sent as its own 102 response, prefixed with the
                // object's display name.
                for (int n = 0; n < list1.length; n++) {
                    session.sendResponse(102, obj.settings.getDisplayName() + ": " + list1[n]);
                }

            } else if (index.equals("*")) {
                // Print out ALL supported parameters
                Enumeration e2 = obj.getParameterEntries();
                String name, text;
                // Each parameter is fetched separately, so a failure on one name yields an error
                // line for that name and the remaining names are still reported.
                while (e2.hasMoreElements()) {
                    name = (String)e2.nextElement();
                    try {
                        text = obj.getParameter(name, context);
                        session.sendResponseFor(300, obj.settings, name + "=" + text);
                    } catch (ParameterSecurityException ex) {
                        // Security failures give 420, missing parameters 402, failed reads 408,
                        // and any other ParameterException 402. In every case the object's display
                        // name and the exception message are included.
                        session.sendResponse(420, obj.settings.getDisplayName() + " (" + ex.getMessage() + ")");
                    } catch (ParameterNotFoundException ex) {
                        session.sendResponse(402, obj.settings.getDisplayName() + " (" + ex.getMessage() + ")");
                    } catch (ParameterOperationFailedException ex) {
                        session.sendResponse(408, obj.settings.getDisplayName() + " (" + ex.getMessage() + ")");
                    } catch (ParameterException ex) {
                        session.sendResponse(402, obj.settings.getDisplayName() + " (" + ex.getMessage() + ")");
                    }
                }
                

            } else {
                // Get the value of a specified parameter
                String value;
                try {
                    // Any other index is treated as a parameter name. For example, index "level"
                    // with value 255 is reported as "level=255" with code 300. Errors use the same
                    // code mapping as the '*' case.
                    value = obj.getParameter(index, context);
                    session.sendResponseFor(300, obj.settings, index + "=" + value);
                } catch (ParameterSecurityException ex) {
                    session.sendResponse(420, obj.settings.getDisplayName() + " (" + ex.getMessage() + ")");
                } catch (ParameterNotFoundException ex) {
                    session.sendResponse(402, obj.settings.getDisplayName() + " (" + ex.getMessage() + ")");
                } catch (ParameterOperationFailedException ex) {
                    session.sendResponse(408, obj.settings.getDisplayName() + " (" + ex.getMessage() + ")");
                } catch (ParameterException ex) {
                    session.sendResponse(402, obj.settings.getDisplayName() + " (" + ex.getMessage() + ")");
                }
            }
        }
        
        // All done
        return false;
    }
}

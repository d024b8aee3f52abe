/*
 * Runs a SET command: it reads three tokens (object id, parameter name, value), resolves the
 * object id against the context's default target into a set of objects, and sets the parameter on
 * each one. Errors found before the loop send a single reply and stop. Errors inside the loop send
 * one reply for that target, and the loop goes on to the next. A parameter name of "?" lists each
 * target's parameter names instead of setting anything.
 */
package unnamed;

import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;
import com.brinono.cgate.sys.expose.ParameterException;
import com.brinono.cgate.sys.expose.ParameterFormatException;
import com.brinono.cgate.sys.expose.ParameterNotFoundException;
import com.brinono.cgate.sys.expose.ParameterOperationFailedException;
import com.brinono.cgate.sys.expose.ParameterOutOfRangeException;
import com.brinono.cgate.sys.expose.ParameterSecurityException;

import java.util.Enumeration;
import java.util.StringTokenizer;

/*
    Command SET
    ~~~~~~~~~~~~~~~~~~~~~

    syntax: SET <object-id> <param-name> <value>

    Set the parameter given in <param-name> to the value in
    <value> for the object <object-id>.

    <object-id> is a network, group, unit, or system entity
    <param-name> is a named parameter.
    <value> is the value to set the parameter to.
*/

public final class SetCommand extends CommandBase
{
	public SetCommand()
	{
        this.accessControl = new AccessLevel (3);

        this.helpLines = new String[] 
        {
            "syntax: SET <object-id> <param-name> <value>",
            "Set the parameter given in <param-name> to the value in",
            "<value> for the object <object-id>.",
            "<object-id> is a network, group, unit, or system entity",
            "<param-name> is a named parameter.",
            "<value> is the value to set the parameter to."
        };
	}


	@Override
	public final boolean execute (CommandContext ctx, StringTokenizer args, CommandSession session)
	{	

        String objectId, paramName, paramValue;

        // All three arguments are required, even for "?", where the value is never used. A missing
        // one gets a bad-request reply before any address is resolved.
        if ((objectId = nextArg (args)) == null)
        {
            reportBadRequest (session);
            return false;
        }

        if ((paramName = nextArg (args)) == null)
        {
            reportBadRequest (session);
            return false;
        }

        if ((paramValue = nextArg (args)) == null)
        {
            reportBadRequest (session);
            return false;
        }

        // resolve the object address

        ParsedArgs targets;

        try
        {
            targets = AddressResolver.resolve (ctx.getDefaultTarget(), objectId, false, null);
            // A resolve that succeeds but matches no objects gets the same 401 code as an object
            // that does not exist.
            if (targets.size() < 1)
            {
                session.sendResponse (401, null);
                return false;
            }
        }
        catch (AddressSyntaxException ex)
        {
            // A syntax error gets 400 with only the exception text. The two cases below get 401
            // and put the object id before the text.
            session.sendResponse (400, ex.getMessage());  	                  
            return false;
        }
        catch (DoesNotExistException ex)
        {            
            session.sendResponse (401, objectId + " (" + ex.getMessage() + ")");
            return false;
        }
        catch (AddressParseException ex)
        {
            session.sendResponse (401, objectId + " (" + ex.getMessage() + ")");
            return false;
        }

        // iterate over the list, and for each found object, set the parameter
        // (or list its parameters for "?")

        Enumeration en = targets.elements();
        while (en.hasMoreElements())
        {                                    
            CBusObject2 target = (CBusObject2)en.nextElement();

            // The check runs for each target, so "SET <id> ? x" sends one 300 reply per resolved
            // object and changes nothing.
            if (paramName.equals ("?"))
            {
                session.sendResponseFor (300, target.settings, "Parameters=" + target.getParameterNames());
                continue;
            }

            try
            {
                target.setParameter (paramName, paramValue, ctx);
                // Each success gets its own 200 reply naming that target's address. A set of
                // several objects can therefore mix 200 and error replies.
                session.sendResponse (200, target.settings.getAddress());
            }
            catch (ParameterSecurityException ex)
            {
                session.sendResponse (420, target.settings.getAddress() + " (" + ex.getMessage() + ")");
            }
            catch (ParameterNotFoundException ex)
            {
                session.sendResponse (402, target.settings.getAddress() + " (" + ex.getMessage() + ")");
            }
            catch (ParameterOutOfRangeException ex)
            {
                // Out-of-range and format errors both map to 405. Clients cannot tell them apart
                // by code.
                session.sendResponse (405, target.settings.getAddress() + " (" + ex.getMessage() + ")");
            }
            catch (ParameterFormatException ex)
            {
                session.sendResponse (405, target.settings.getAddress() + " (" + ex.getMessage() + ")");
            }
            catch (ParameterOperationFailedException ex)
            {
                session.sendResponse (408, target.settings.getAddress() + " (" + ex.getMessage() + ")");
            }
            catch (ParameterException ex)
            {
                // This catch comes after the more specific ones, so any other ParameterException
                // is reported as 402, the same as not-found.
                session.sendResponse (402, target.settings.getAddress() + " (" + ex.getMessage() + ")");            
            }
        }

        // Returns false on success as well as on every error path.
        return false;   
	}
}

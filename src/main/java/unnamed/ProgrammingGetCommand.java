/*
 * Reads programming parameters from a named programming session. execute takes the session name
 * and a parameter name, finds the UnitMemoryImage in SessionRegistry and reads values through
 * image.getParam, sending each one as a 315 "name=value" line. A parameter of "*" walks every
 * parameter of the image's unit spec instead. Errors from getParam are reported as 461 for an
 * array index, 460 for a bad parameter and 408 for any other PPException.
 */
package unnamed;

import com.brinono.cgate.cbus.pp.PPArrayIndexException;
import com.brinono.cgate.cbus.pp.PPBadParameterException;
import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cbus.pp.unitspec.Param;

import java.util.Iterator;
import java.util.StringTokenizer;

// PP GET <prog_name> <param> [<array_index>]

public final class ProgrammingGetCommand extends TokenCommand {

    public ProgrammingGetCommand(){
        description = "Get the value of a programming parameter";

        helpLines = new String[5];
        int line = 0;
        helpLines[line++] = "syntax: PP GET <prog-name> <param-name>";
        helpLines[line++] = "Get the value of a programming parameter";
        helpLines[line++] = "<prog-name> is the name of this programming session";
        helpLines[line++] = "<param-name> is the name of the parameter to set, with an optional";
        helpLines[line++] = "  array index enclosed in [ ] brackets.";
    }

    @Override
    public final boolean execute(CommandContext ctx,
                                 StringTokenizer args,
                                 CommandSession session) {
        // A missing tokenizer, session name or parameter name each gets a 400 with no text.
        if (args == null) {
            session.sendResponse(400, null);
            return false;
        }

        UnitMemoryImage image = null;
        String param = null;
        String value = null;
        String sessionName = null;

        if (args.hasMoreTokens())
            sessionName = args.nextToken();
        else {
            session.sendResponse(400, null);
            return false;
        }

        if (args.hasMoreTokens())
            param = args.nextToken();
        else {
            session.sendResponse(400, null);
            return false;
        }

        // An unknown session name is reported as 408 before any parameter is read.
        if ( (image = SessionRegistry.getSession(sessionName)) == null) {
            session.sendResponse(408, "Programming session not found");
            return false;
        }

        UnravelCheckListener printer = new UnravelCheckListener(session);

        if (param.equals("*")) {
            //
            // get all
            //
            UnitSpecLoader spec = image.unitSpec;
            // With no unit spec or no parameter iterator there is no list to walk, and the command
            // replies 460 "Parameter not found".
            if (spec == null) {
                session.sendResponse(460, "Parameter not found");
                return false;
            }

            Iterator iter = spec.parameterIterator();
            if (iter == null) {
                session.sendResponse(460, "Parameter not found");
                return false;
            }

            // Each parameter is read on its own. An exception sends its error line and the loop
            // goes on, so one reply can mix 315 values and error codes.
            while (iter.hasNext()) {
                Param p = (Param) iter.next();

                // param is reused for each name, so every 315 line carries the spec's own
                // parameter name.
                param = p.getName();

                try {
                    value = image.getParam(param, printer);
                    session.sendResponse(315, param + "=" + value);
                }
                catch (PPArrayIndexException e) {
                    session.sendResponse(461, e.getMessage());
                }
                catch (PPBadParameterException e) {
                    session.sendResponse(460, e.getMessage());
                }
                catch (PPException e) {
                    session.sendResponse(408, e.getMessage());
                }
            }

            return false;
        }
        else {
            try {
                // The name is passed exactly as typed, including any bracketed array index
                // described in the help text. A bad index is reported as 461.
                value = image.getParam(param, printer);
                session.sendResponse(315, param + "=" + value);
                return false;
            }
            catch (PPArrayIndexException e) {
                session.sendResponse(461, e.getMessage());
            }
            catch (PPBadParameterException e) {
                session.sendResponse(460, e.getMessage());
            }
            catch (PPException e) {
                session.sendResponse(408, e.getMessage());
            }
        }

        return false;
    }
}

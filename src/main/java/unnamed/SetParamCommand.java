/*
 * Implements PP SET, which changes one parameter in an open programming session. It reads the
 * session name, the parameter name (optionally with an [index]) and the value. It then looks the
 * session up in SessionRegistry and calls setParam on its memory image. Each kind of PP failure is
 * reported with its own response code, so a client can tell an unknown parameter from a bad index,
 * value or format.
 */
package unnamed;

import com.brinono.cgate.cbus.pp.PPArrayIndexException;
import com.brinono.cgate.cbus.pp.PPBadParamFormatException;
import com.brinono.cgate.cbus.pp.PPBadParamValueException;
import com.brinono.cgate.cbus.pp.PPBadParameterException;
import com.brinono.cgate.cbus.pp.PPException;

import java.util.StringTokenizer;

public final class SetParamCommand extends TokenCommand {
    public SetParamCommand() {
        description = "Set a programming parameter to a new value";

        helpLines = new String[] {
                "syntax: PP SET <prog-name> <param-name> <value>",
                "Set the given paramter to the given value",
                "<prog-name> is the name of this programming session",
                "<param-name> is the name of the parameter to set, with an optional",
                "  array index enclosed in [ ] brackets.",
                "<value> is the new value for the parameter. In the case of a non-string",
                "  array type, multiple values are separated by spaces.",
                };
    }

    @Override
    public final boolean execute(final CommandContext context, final StringTokenizer line, final CommandSession session) {
        UnitMemoryImage memoryImage = null;

        String param = null;
        String value = null;
        String name = null;

        // Must have at least a session name
        if (line == null) {
            session.sendResponse(400, null);
            return (false);
        }

        // Get the session name
        if (line.hasMoreTokens()) {
            name = line.nextToken();
        }
        else {
            session.sendResponse(400, null);
            return (false);
        }

        // Get the param name
        if (line.hasMoreTokens()) {
            param = line.nextToken();
        }
        else {
            session.sendResponse(400, null);
            return (false);
        }

        // Get the param value
        if (line.hasMoreTokens()) {
            // hasMoreTokens guarantees that some value is present, but the value is read with
            // nextArgOrEmpty rather than nextToken. The help text allows a non-string array value
            // to be several space-separated words.
            value = nextArgOrEmpty(line);
        }
        else {
            session.sendResponse(400, null);
            return (false);
        }

        // Lookup the session name
        memoryImage = SessionRegistry.getSession(name);
        if (memoryImage == null) {
            session.sendResponse(408, "Programming session not found");
            return (false);
        }

        // Do the set
        try {
            // The parameter string goes to setParam as typed, index brackets included, e.g.
            // "level[2]"; nothing here parses it.
            memoryImage.setParam(param, value);
            reportOk(session);
        }
        catch (PPBadParameterException ex) {
            // Codes are 460 for an unknown parameter, 461 for a bad array index, 462 for a bad
            // value and 463 for a bad format. Any other PPException reaches the generic 408
            // handler, which is caught last.
            session.sendResponse(460, ex.getMessage());
        }
        catch (PPArrayIndexException ex) {
            session.sendResponse(461, ex.getMessage());
        }
        catch (PPBadParamValueException ex) {
            session.sendResponse(462, ex.getMessage());
        }
        catch (PPBadParamFormatException ex) {
            session.sendResponse(463, ex.getMessage());
        }
        catch (PPException ex) {
            session.sendResponse(408, ex.getMessage());
        }
        // Returns false whether or not the set succeeded.
        return (false);
    }
}

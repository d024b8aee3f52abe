/*
 * Opens one or more networks named by a single address argument. execute resolves the address
 * against the context's default target through AddressResolver. It then calls openNetwork on each
 * CBusNetwork in the result, passing a printer built on the session, and sends a 200 with the
 * network's name or a 408 with the error for each one.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.sys.AddressParseException;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * NET OPEN command
 */
public final class NetOpenCommand extends CommandBase {

    ///////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    ///////////////////////////////////////////////////////////////////

    // NET OPEN

    public NetOpenCommand() {
        accessControl = new AccessLevel(4);
        description = "Open a network in the current project";

        helpLines = new String[3];
        int line = 0;
        helpLines[line++] = "syntax: NET OPEN <net-address> <type> <interface-address> [<options>]";
        helpLines[line++] = "Open a network.";
        helpLines[line++] = " <net-address> is a valid network address.";
    }

    ///////////////////////////////////////////////////////////////////
    // COMMAND EXECUTION
    ///////////////////////////////////////////////////////////////////

    // NET OPEN

    @Override
    public final boolean execute(CommandContext ctx, StringTokenizer args, CommandSession session) {
        // A null tokenizer gets a 400 with no text.
        if (args == null) {
            session.sendResponse(400, null);
            return false;
        }

        // obtain <net-address> parm
        String address = null;

        // check that exactly 1 parm was given
        if (args.countTokens() != 1) {
            // Extra tokens after the address are refused as well, not ignored, so a request with
            // options also gets a bare 400.
            session.sendResponse(400, null);
            return false;
        }

        // obtain parameter value
        address = args.nextToken();

        //
        // get list of networks
        //
        ParsedArgs ol = null;
        try {
            // A resolution error returns 401 with the parser's message. An empty or null result
            // returns 401 with no text.
            ol = AddressResolver.resolve(ctx.getDefaultTarget(), address, false, null);
        }
        catch (AddressParseException apex) {
            session.sendResponse(401, apex.getMessage());
            return false;
        }

        if (ol == null || ol.size() < 1) {
            session.sendResponse(401, null);
            return false;
        }

        //
        // build a session printer
        //
        UnravelCheckListener printer = new UnravelCheckListener(session);

        //
        // process list
        //
        for (Enumeration e = ol.elements(); e.hasMoreElements();) {
            CBusObject2 obj = (CBusObject2) e.nextElement();

            // Objects that are not networks are skipped silently. An address that resolves only to
            // other objects therefore sends no response line at all.
            if (obj instanceof CBusNetwork) {
                CBusNetwork net = (CBusNetwork) obj;
                try {
                    net.openNetwork(printer);
                    //
                    // send response
                    //
                    session.sendResponse(200, net.settings.getName());
                }
                catch (CBusNetworkException e1) {
                    // One network failing does not stop the others, and each network gets its own
                    // 200 or 408 line.
                    session.sendResponse(408, net.settings.getName() + ": " + e1.getMessage());
                }
            } // if (obj instanceof CBusNetwork)

        } // for (Enumeration e = ol.elements(); e.hasMoreElements();)

        return false;
    }

}

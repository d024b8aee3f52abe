/*
 * Closes the networks matched by a single address argument, resolved against the client's default
 * target. Each resolved object that is a network is closed in turn, with its own 200 or 408
 * response line. An address matching several networks therefore produces several lines, and
 * objects of other types are skipped without a response.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.sys.AddressParseException;

import java.util.Enumeration;
import java.util.StringTokenizer;

public final class NetCloseCommand extends CommandBase {
    public NetCloseCommand() {
        this.accessControl = new AccessLevel(4);
        super.description = "Close a network in the current project";
        super.helpLines = new String[]{
                "syntax: NET CLOSE <net-address>",
                "Close a network.",
                " <net-address> is a valid network address."
        };

    }

    @Override
    public final boolean execute(CommandContext context, StringTokenizer st, CommandSession writer) {
        // Exactly one token is required; both zero and two tokens get code 400.
        if (st == null || st.countTokens() != 1) {
            writer.sendResponse(400, null);
            return false;
        } else {
            String address = st.nextToken();
            //Resolve references according to the client context
            ParsedArgs parsedArgs;
            try {
                parsedArgs = AddressResolver.resolve(context.getDefaultTarget(), address, false, null);
            } catch (AddressParseException e) {
                writer.sendResponse(401, e.getMessage());
                return false;
            }
            // An address that parses but matches nothing gets code 401 with no message.
            if ((parsedArgs == null) || (parsedArgs.size() < 1)) {
                writer.sendResponse(401, null);
                return false;
            }

            // A single listener wraps the session and is shared by every close in the loop.
            UnravelCheckListener checkListener = new UnravelCheckListener(writer);
            Enumeration argValueEnumeration = parsedArgs.elements();

            while (argValueEnumeration.hasMoreElements()) {
                CBusObject2 argValue = (CBusObject2) argValueEnumeration.nextElement();
                if (argValue instanceof CBusNetwork) {
                    CBusNetwork cBusNetwork = (CBusNetwork) argValue;
                    try {
                        cBusNetwork.closeNetwork(checkListener);
                        // A failure on one network is reported, and the loop moves on to the next
                        // network.
                        writer.sendResponse(200, cBusNetwork.settings.getName());
                    } catch (CBusNetworkException e) {
                        writer.sendResponse(408, cBusNetwork.settings.getName() + ": " + e.getMessage());
                    }

                }
            }
        }
        return false;
    }
}

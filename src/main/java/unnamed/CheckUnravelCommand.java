package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.sys.AddressParseException;

import java.util.StringTokenizer;

/**
 * Command to test for unravelling.
 */
public final class CheckUnravelCommand extends CommandBase  {

    /**
     * Constructor for the CheckUnravelCommand object
     */
    public CheckUnravelCommand() {
        accessControl = new AccessLevel(4);
        description = "Test a network as to whether an unravel is required";
        helpLines = new String[] { "syntax: NET CHECK_UNRAVEL <net-address> <mmi-count> [ NORESET ] [<retries>]",
                "Ttest a network to see if an unravel is required.",
                " <net-address> is a valid network address.",
                " <mmi-count> is the number of mmi operations to perform",
                " <retries> (optional) is the number of command retries before failure"
        };
    }

    /**
     * Check whether the addressed network needs an unravel.
     *
     * @param context Client context.
     * @param params  Network address, mmi count and optional NORESET and retries.
     * @param response   Response handler.
     * @return Always false.
     */
    @Override
    public final boolean execute(CommandContext context, StringTokenizer params,
                                 CommandSession response) {
        // Both the network address and the mmi count are required; otherwise the reply is 400.
        if (params == null || params.countTokens() < 2) {
            response.sendResponse(400, null);
            return false;
        }

        /*
         *  The first parameter is the network address.
         */
        String netAddress = params.nextToken();
        int mmiCount;

        /*
         *  The second parameter is the mmi count, a decimal number.
         */
        boolean doReset = true;
        // -1 stands for no retries given and is passed as is to checkUnravel.
        int retries = -1;

        String param = params.nextToken();
        try {
            // Any int is accepted, including zero or negative values. Only non-numeric text is
            // rejected.
            mmiCount = Integer.parseInt(param);
        } catch (NumberFormatException e) {
            response.sendResponse(408, "Bad mmi count (" + e.getMessage() + ")");
            return false;
        }

        /*
         *  Any further parameters are NORESET or a number of retries.
         */
        while (params.hasMoreTokens()) {
            param = params.nextToken();
            try {
                // Each extra token is tried as a number first, so NORESET and the retry count can
                // come in either order. A later number replaces an earlier one.
                retries = AddressResolver.parseNumberInRange(param, 0, Integer.MAX_VALUE);
            } catch (NumberFormatException e) {
                if (param.equalsIgnoreCase("noreset"))
                    doReset = false;
                else {
                    reportBadRequestWithText(response, "bad value for retries");
                    return false;
                }
            }
        }

        ParsedArgs pa;
        try {
            pa = AddressResolver.resolve(context.getDefaultTarget(), netAddress, false, null);
        } catch (AddressParseException e) {
            response.sendResponse(401, e.getMessage());
            return false;
        }
        // The address must resolve to exactly one target, and that target must be a network;
        // otherwise the reply is 401.
        if (pa == null || pa.size() != 1) {
            response.sendResponse(401, null);
            return false;
        }

        UnravelCheckListener noteHim = new UnravelCheckListener(response);
        CBusObject2 av = pa.get(0);
        if (av instanceof CBusNetwork) {
            final CBusNetwork network = (CBusNetwork) av;
            try {
                network.checkUnravel(mmiCount, noteHim, doReset, retries);
                // OK is sent only if checkUnravel returns without throwing.
                reportOk(response);
            } catch (CBusNetworkException e) {
                response.sendResponse(408, "unravel check failed (" + e.getMessage() + ")");
            }
        }
        else
            response.sendResponse(401, null);

        return false;
    }

}

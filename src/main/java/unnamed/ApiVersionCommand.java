/*
 * Answers the command by sending one response, code 138, for each entry that
 * ApiVersions.listVersions yields, in short or detailed form chosen by an optional first argument.
 */
package unnamed;

import java.util.Iterator;
import java.util.StringTokenizer;

public final class ApiVersionCommand extends CommandBase {
    public ApiVersionCommand() {
        accessControl = new AccessLevel(2);
        helpLines = new String[] {"Syntax:  APIVER [details]", "Return the API Version for the C-Gate server.", " adding \"details\" gives last API chaned details"};
    }

    @Override
    public final boolean execute(CommandContext context, StringTokenizer st, CommandSession cout) {
        boolean details = false;
        // Only the first token is read, matched without regard to case; any other word gives the
        // short form.
        if (st.hasMoreTokens()) {
            String opString = st.nextToken();
            details = opString.equalsIgnoreCase("details");
        }
        Iterator it = ApiVersions.listVersions();
        while (it.hasNext()) {
            NetVarEntry ver = (NetVarEntry)it.next();
            cout.sendResponse(138, ver.format(details));
        }
        return false;
    }
}

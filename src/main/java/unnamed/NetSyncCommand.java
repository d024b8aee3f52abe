/*
 * Runs NET SYNC. It parses a network address, an optional fast flag and a retry count, then asks
 * the first object found to synchronise and reports the outcome to the session.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;

import java.util.StringTokenizer;

public final class NetSyncCommand extends CommandBase {
    public NetSyncCommand() {
        this.accessControl = new AccessLevel(4);
        this.description = "Synchronize a network";
        this.helpLines = new String[6];
        this.helpLines[0] = "syntax: NET SYNC <net-address> [fast] [<retries>]";
        this.helpLines[1] = "Sychronize a network.";
        this.helpLines[2] = " <net-address> is a valid network address.";
        this.helpLines[3] = " 'fast' can be issued to cause a fast sync";
        this.helpLines[4] = "  of units addresses, types and versions only";
        this.helpLines[5] = " <retries> is the number of command retries before failures.";
    }
    
    /**
     * An argument error ends the command through CommandArgumentException, and no response is sent
     * here. Every path returns false.
     */
    @Override
    public final boolean execute(final CommandContext context, final StringTokenizer stringTokenizer,
                                 final CommandSession commandSession) {
        boolean b = false;
        int n = 0;
        ParsedArgs objectList;
        try {
            final String nextArg = CommandBase.nextArg(stringTokenizer);
            objectList = lookupObject(nextArg, commandSession, "<net-address>", context, false, null);
            String s2 = CommandBase.nextArg(stringTokenizer);
            // When fast is present, the next token is read as the retry count; otherwise the token
            // already read is used. Example: "<net> fast 3" gives fast true and 3 retries, and
            // "<net> 3" gives fast false and 3 retries.
            if (matchesOrFail(s2, commandSession, "[fast]", "fast", false)) {
                s2 = CommandBase.nextArg(stringTokenizer);
                b = true;
            }
            final String nextArg2 = s2;
            n = parseIntParam(nextArg2, commandSession, "<retries>", false);
            requireNoMoreTokens(stringTokenizer, commandSession);
        }
        catch (CommandArgumentException ex) {
            return false;
        }
        final UnravelCheckListener sessionPrinter = new UnravelCheckListener(commandSession);
        final CBusObject2 cBusObject2;
        // Only the first object from the lookup is used. Anything other than a CBusNetwork gets
        // 401, and a failed sync gets 408.
        if ((cBusObject2 = objectList.get(0)) instanceof CBusNetwork) {
            final CBusNetwork obj = (CBusNetwork)cBusObject2;
            if (obj.syncNetwork(sessionPrinter, b, n)) {
                CommandBase.reportOk(commandSession);
            }
            else {
                commandSession.sendResponse(408, "sync failed");
            }
        }
        else {
            commandSession.sendResponse(401, null);
        }
        return false;
    }
}

/*
 * Handles the command that removes one entry from the access control list, chosen by its 1-based
 * position. execute parses the position from the first argument and fetches the entries from
 * AccessControl. It checks the position against the list size, removes the matching element and
 * answers on the session with either a 408 error or an OK report.
 */
package unnamed;

import com.brinono.cgate.access.AccessControlException;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * ACCESS DELETE command
 */
public final class AccessDeleteCommand extends CommandBase {

    ///////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    ///////////////////////////////////////////////////////////////////

    // ACCESS DELETE

    public AccessDeleteCommand() {
        accessControl = new AccessLevel(4);
        description = "Deletes an entry from the access control list";

        helpLines = new String[3];
        int line = 0;
        helpLines[line++] = "Syntax:  ACCESS DELETE <line-no>";
        helpLines[line++] = "Deletes an entry from the access control list.";
        helpLines[line++] = " <line-no> is the line number given from the ACCESS LIST command";
    }

    ///////////////////////////////////////////////////////////////////
    // COMMAND EXECUTION
    ///////////////////////////////////////////////////////////////////

    // ACCESS DELETE

    @Override
    public final boolean execute(CommandContext ctx,
                                 StringTokenizer args,
                                 CommandSession session) {

        // -1 marks a missing or non-numeric argument. Once the list is known to be non-empty, this
        // value always fails the range check below, so both cases are reported as an invalid line
        // number.
        int lineNumber = -1;

        if (args.hasMoreTokens()) {
            try {
                lineNumber = Integer.parseInt(args.nextToken());
            }
            catch (NumberFormatException e) {
                lineNumber = -1;
            }
        }

        Vector aclv = null;
        try {
            // A failure to read the entries ends the command with a 408 carrying the exception
            // message, before any argument is checked.
            aclv = AccessControl.getEntries();
        }
        catch (AccessControlException acex) {
            session.sendResponse(408, "Exception: " + acex.getMessage());
            return false;
        }

        if (aclv.size() <= 0) {
            session.sendResponse(408, "No access control entries");
            return false;
        }

        int listSize = aclv.size();
        // Positions are 1-based, as shown to the user. With 3 entries, only 1 to 3 pass, and
        // position 3 maps to index 2 in the remove below.
        if (lineNumber < 1 || lineNumber > listSize) {
            session.sendResponse(408, "Invalid line number");
            return false;
        }
        aclv.remove(lineNumber - 1);

        reportOk(session);
        // Returns false on every path, success included.
        return false;
    }

}

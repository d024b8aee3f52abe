/*
 * Implements ACCESS LIST. It fetches the access control entries and sends each one as a numbered
 * 120 response. It sends a single 408 response instead when reading fails or the list is empty.
 */
package unnamed;

import com.brinono.cgate.access.AccessControlException;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * ACCESS LIST command. Needs access level 4.
 */
public final class AccessListCommand extends CommandBase {

    public AccessListCommand() {
        accessControl = new AccessLevel(4);
        description = "Lists the entries of the access control list";

        helpLines = new String[] {
                "Syntax:  ACCESS LIST",
                "Lists the entries of the access control list, one per line,",
                "numbered from 1 as ACCESS DELETE takes them."
        };
    }

    @Override
    public final boolean execute(CommandContext ctx,
                                 StringTokenizer args,
                                 CommandSession session) {
        Vector aclv = null;
        try {
            // A read failure is reported to the client as a 408 response rather than thrown to the
            // caller.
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
        // Numbering starts at 1, matching what the help text says ACCESS DELETE takes; three
        // entries produce lines starting "1: ", "2: " and "3: ".
        for (int i = 0; i < aclv.size(); i++)
            session.sendResponse(120, (i + 1) + ": " + aclv.get(i).toString());
        // Returns false on every path, whether entries were listed or not.
        return false;
    }
}

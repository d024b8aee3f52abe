/*
 * Lists every registered programming session as one 121 line each, or sends a single 122 line when
 * the registry is missing or empty.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Lists the active programming sessions.
 */
public final class ListSessionsCommand extends TokenCommand
{
    public ListSessionsCommand ()
    {
        // No access level modification needed
        this.description = "Return a list of active programming sessions";
        this.helpLines = new String[] {
            "syntax: PP UNITS",
            "Return a list of active programming sessions, including name and address"
        };
    }
    
    @Override
    public final boolean execute (CommandContext iSource, StringTokenizer theArgs,
            CommandSession iSess)
    {
        CommandSession sess = iSess;
    
        // This is the registry's own table rather than a copy, and the lines come out in hash
        // table order, not sorted by name.
        Hashtable sessions = SessionRegistry.getSessions();
        UnitMemoryImage uMem = null;

        if ((sessions == null) || (sessions.size() < 1))
        { sess.sendResponse(122, "no open sessions"); return(false); }

        Enumeration e = sessions.elements();
        while (e.hasMoreElements())
        {
            uMem = (UnitMemoryImage) e.nextElement();
            // Each address is shown through the lock manager's description of that unit address
            // rather than as the bare address.
            sess.sendResponse(121, "name="+uMem.network+
                " address="+LockManager.getLockDetail(uMem.address));
        }

        return (false);
    }
}

/*
 * Handles PP DEBUG, whose only sub-command, MEM, dumps the memory image of a named programming
 * session. Both the session name and a hexadecimal address are required, and each line of the
 * image's memory dump is sent as a 199 response. A missing argument or an unknown sub-command
 * gives 400, and a bad address or an unknown session gives 408.
 */
package unnamed;

import java.util.StringTokenizer;

/**
 * Command List: 
 *   PP DEBUG  
 * sub-commands 
 *   MEM   <prog-name> <address>  ; dump session memory
 */
public final class PPDebugCommand extends TokenCommand
{
    public PPDebugCommand ()
    {
        // No access level modification needed
        this.description = "Parameter Programming debugging";
        this.helpLines = new String[] {
            "syntax: PP DEBUG <sub-command> ...",
            "Debug command for parameter programming",
            "<sub-command> is the debug sub command (detailed below):",
            " MEM <prog-name>  gives the memory map for the names session"
        };
    }
    
    @Override
    public final boolean execute (CommandContext iSource, StringTokenizer theArgs,
            CommandSession iSess)
    {
        if (theArgs == null)
        { iSess.sendResponse (400, null); return(false); }

        String sub = null;
        
        if (theArgs.hasMoreTokens())
        {
            // The sub-command is lower-cased first, so MEM, Mem and mem are all accepted.
            if ((sub = theArgs.nextToken().toLowerCase()).equals("mem"))
            {
                String name = null;
                int addr = 0;
                
                if (theArgs.hasMoreTokens())
                    name = theArgs.nextToken();
                else 
                { iSess.sendResponse(400, null); return(false); }
                
                if (theArgs.hasMoreTokens())
                {
                    String addrString = theArgs.nextToken();
                    
                    // The address is read in base 16, so "1A" selects 26, and anything that fails
                    // to parse is reported as a bad address.
                    try
                    { addr = Integer.parseInt (addrString, 16); }
                    catch (Exception ex)
                    { iSess.sendResponse(408, "Bad address"); return(false); }
                }
                else 
                { iSess.sendResponse(400, null); return(false); }
                
                UnitMemoryImage memImg = null;
                
                // The name must match a registered session name exactly, including temporary ones.
                if ((memImg = SessionRegistry.getSession(name))== null)
                { iSess.sendResponse(408, "Programming session not found"); return(false); }
                
                String[] out = memImg.dumpMemory (addr);
                
                for (int i = 0; i < out.length; i++)
                    iSess.sendResponse(199, out[i]);
            }
            else 
            { iSess.sendResponse (400, null); return(false); }
        }
        else
        { iSess.sendResponse (400, null); return(false); }

        return (false);
    }
}

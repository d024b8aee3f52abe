/*
 * Handles NET FLUSH. The first argument is resolved against the context's default target, and when
 * it names exactly one network, that network flushes its objects. A missing argument gives 400, an
 * address that does not resolve to a single network gives 401, and a failed flush gives 408.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.sys.AddressParseException;

import java.util.StringTokenizer;

/**
 * Flushes the objects of a network.
 */
public final class FlushNetworkCommand extends CommandBase
{
    public FlushNetworkCommand ()
    {
        this.accessControl = new AccessLevel(4);
        this.description = "Flush the objects for the given network";
        this.helpLines = new String[] {
            "syntax: NET FLUSH <net-address> [fast]",
            "Flush the objects from a network.",
            " <net-address> is a valid network address."
        };
    }
        
    @Override
    public final boolean execute (CommandContext iSource, StringTokenizer theArgs,
            CommandSession iSess)
    {
        // A null tokenizer is treated the same as an empty one.
        if ((theArgs == null) || (theArgs.countTokens() < 1))
        { iSess.sendResponse (400, null); return(false); }
        
        // First argument should be the network address
        String netAddress = theArgs.nextToken();
        
        ParsedArgs addressed = null;
        try
        { addressed = AddressResolver.resolve (iSource.getDefaultTarget(),
            netAddress, false, null); }
        catch (AddressParseException ex)
        { iSess.sendResponse(401, ex.getMessage()); return(false); }

        // A pattern that matches several objects is refused, so a flush only ever applies to one
        // network.
        if ((addressed == null) || (addressed.size()!=1))
        { iSess.sendResponse(401, null); return(false);  }
        
        CBusObject2 obj = addressed.get(0);
        if (obj instanceof CBusNetwork)
        {
            CBusNetwork network = (CBusNetwork) obj;
            try
            { 
                // The network receives the address text as typed, not the object resolved above.
                network.flushObjects((Object) netAddress);
                reportOk (iSess);
            }
            catch (CBusNetworkException ex)
            { iSess.sendResponse(408, ex.getMessage()); return(false); }
        }
        else
        { iSess.sendResponse(401, null); return(false); }

        return (false);
    }
}

/*
 * Handles NET SYNCNEW, which finds units that answer on a network but are missing from its model.
 * An MMI scan reports which addresses answer, and it sends its progress through an
 * UnravelCheckListener tied to the session. Each answering address with no model unit is
 * identified and reported as a 303 line. When a unit number is given, only that address is
 * handled, after three duplicate-address probes.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.sys.AddressParseException;

import java.util.StringTokenizer;

/**
 * Command List: 
 *   SYNCNEW     
 */
public final class NewUnitsSyncCommand extends CommandBase
{
    public NewUnitsSyncCommand ()
    {
        this.accessControl = new AccessLevel(4);
        this.description = "Find and get details of new units on this network";
        this.helpLines = new String[] {
            "syntax: NET SYNCNEW <net-address> [<unit-no]",
            "Find the details of units added to the network since last sync operation.",
            " <net-address> is a valid network address.",
            " <unit-no> (optional) is a unit number to test on this network"
        };
    }
    
    @Override
    public final boolean execute (CommandContext iSrc, StringTokenizer theArgs,
            CommandSession iSess)
    {
        // Stays -1 when no unit number is given, which selects the full-network path; a given
        // number must parse within 0 to 255.
        int value = -1;
        
        if (!theArgs.hasMoreTokens())
        { reportBadRequestWithText (iSess, "missing network address"); return(false); }
        
        // First argument should be the network address
        String address = theArgs.nextToken();
        
        // Optional unit number
        if (theArgs.hasMoreTokens())
            try
            { value = AddressResolver.parseNumberInRange (theArgs.nextToken(), 0, 255); }
            catch (NumberFormatException ex)
            { reportBadRequestWithText (iSess, "Bad unit number"); return(false); }

            
        ParsedArgs o = null;
        
        try
        { o = AddressResolver.resolve (iSrc.getDefaultTarget(),
            address, false, null); }
        catch (AddressParseException ex)
        { iSess.sendResponse(401, ex.getMessage()); return(false); }

        if ((o == null) || (o.size()!=1))
        { iSess.sendResponse(401, null); return(false); }

        UnravelCheckListener sp = new UnravelCheckListener(iSess);

        
        CBusObject2 obj = o.get(0);
        if (obj instanceof CBusNetwork)
        {
            // A given unit that the model already holds is refused before any bus traffic, since
            // it is not new.
            CBusNetwork net = (CBusNetwork)obj; 
            
            // just a particular unit
            if ((value >= 0) && (net.getOrScanUnit (value, false)!= null))
            { iSess.sendResponse(408, "Unit already in model"); return(false); }

            NetworkUnitScanner nus = new NetworkUnitScanner(net);

            MmiResults mmiResult = null;

            // The result holds one present flag per unit address, which is read through getValue.
            try
            { mmiResult = nus.runMMIWithOptions (1, sp, false, false); }
            catch (CBusNetworkException ex)
            {
                iSess.sendResponse(408, "Installation MMI failure:" + ex.getMessage());
                return(false);
            }
            
            if (value >= 0)
            {
                if (!mmiResult.getValue(value))
                { iSess.sendResponse(408, "Unit at given address not found"); return(false); }

                sp.onMessage("unit found");
                
                // Three probes use the indexes 128, 129 and 130. DuplicateCheckRequest puts each
                // index into its command and into the text it matches replies against, so each
                // probe counts only its own replies.
                for (int i = 0; i < 3; i++)
                {
                    // Checked before each probe, so the listener can stop the test between probes.
                    if (sp.isDone())
                    { iSess.sendResponse(408, "Stopped"); return(false); }

                    sp.onMessage("duplicate test "+Integer.toString(i+1)+"/"+3);
                
                    DuplicateCheckRequest pc = new DuplicateCheckRequest();
                    pc.configure (value, 128+i);
                    pc.network = net;
                    // This must follow configure, which sets expectedCount to 1; allowing two
                    // replies is what lets a second unit at the same address be counted.
                    pc.expectedCount = 2;
                    pc.aborted = true;
                    pc.timeoutOverride = 2000;
                try
                { pc.send(); }
                    catch (Exception ex)
                    { iSess.sendResponse(408, " Send failed: " +  ex.getMessage()); return(false); }
                
                // More than one reply to a probe means two units answered at the same address.
                if (pc.responseCount > 1)
                    { iSess.sendResponse(408, "Duplicate units at address " +
                        Integer.toString(value)); return(false); }
                }
                
                sp.onMessage("no duplicate found");
                    
                sp.onMessage("identifying unit");

                try
                { net.identifyUnitOrFail (value); }
                catch (CBusNetworkException ex)
                {
                    iSess.sendResponse(408, "Identify failed for unit at address " +
                        Integer.toString(value) + " " + ex.getMessage());
                    return(false);
                }

                CBusUnit unit = null;
                
                // The model is asked again after identifying; a null here means it still has no
                // unit for this address.
                if ((unit = net.getOrScanUnit(value, false)) == null)
                { iSess.sendResponse(408, "Can't create unit at address " + Integer.toString(value)); return(false); }

                String ver = unit.version, type = unit.type, serial;
                
                if ((serial = unit.getExtraInfo()) == null)
                    serial = "{none}";

                iSess.sendResponse(303, "New Unit Found: address="+Integer.toString(value)+
                    " type="+type+" version="+ver+" serial="+serial);

                return(false);
            }
            
            else
            {
                boolean found = false;

                // Walks every address the network can hold and acts only on those the MMI saw but
                // the model lacks.
                for (int ij = 0; ij < CBusNetwork.getUnitCapacity(); ij++)
                {
                    if (mmiResult.getValue(ij))
                    {
                        if (net.getOrScanUnit (ij, false) == null)
                        {
                            // Set before identifying, so an address whose identify fails still
                            // counts as found and suppresses the "No new units found" reply.
                            found = true;
                            
                            // An identify failure is reported and the scan moves on, but a failure
                            // to create the unit afterwards ends the command.
                            try
                            { net.identifyUnitOrFail (ij); }
                            catch (CBusNetworkException ex)
                            { iSess.sendResponse(408, "Identify failed for unit at address " + Integer.toString(ij)); continue; }
                    
                            CBusUnit unit = null;
                    
                            if ((unit = net.getOrScanUnit(ij, false)) == null)
                            { iSess.sendResponse(408, "Can't create unit at address "+
                                Integer.toString(ij)); return(false); }
                    
                            String ver = unit.version, type = unit.type, serial;
                    
                            if ((serial = unit.getExtraInfo()) == null)
                                serial = "{none}";
                  
                            iSess.sendResponse(303, "New Unit Found: address="+Integer.toString(ij)+
                                " type="+type+" version="+ver+" serial="+serial);
                  
                        }
                    }
                }
                
                if (!found)
                { iSess.sendResponse(408, "No new units found"); }
            }
        }
        else
        { iSess.sendResponse(401, "addressed object is not a network"); return(false); }

        return (false);
    }
}

/*
 * Writes a recall parameter and up to eight byte values to every C-Bus unit that an address
 * pattern selects, but only when the allow-recall-write configuration parameter, default yes, is
 * yes. Each unit gets its own multi-value command and its own response line. The codes are 200 on
 * acknowledgement, 401 when the send throws, and 522 for no reply or a negative acknowledgement.
 * Objects that are not units are skipped without a reply.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.sys.AddressParseException;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Writes recall values to the addressed units.
 */
public final class RecallWriteCommand extends CommandBase
{
    public RecallWriteCommand ()
    {
        this.accessControl = new AccessLevel(5);
    }
    
    @Override
    public final boolean execute (CommandContext iSource, StringTokenizer theArgs,
            CommandSession iSess)
    {
        // Get all the mandatory arguments first up ...
        String address;
        int param9, param0;
        int paramCount;
        int vals[] = new int[8];
        String str;
        // rad applies to parameter 9 only, while pRad is reset for each following value.
        int rad = 10, pRad = 10;

        String recallEnabled = ConfigProperties.getParameter("allow-recall-write", "yes");
        if (!recallEnabled.equalsIgnoreCase("yes"))
        { iSess.sendResponse(420, null); return(false); }

        // Target address
        if ((address = nextArg(theArgs)) == null)
        { reportBadRequest(iSess); return(false); }

        // Get parameter 9
        if ((str = nextArg(theArgs)) == null)
        { reportBadRequest(iSess); return(false); }
        // A leading $ marks hexadecimal, so "$FF" and "255" both give 255.
        if (str.startsWith("$"))
        { rad = 16; str = str.substring(1); }
        try
        { param9 = Integer.parseInt(str, rad); }
        catch (NumberFormatException ex)
        { reportBadRequest(iSess); return(false); }

        // loop through and get the other parameters
        for (paramCount = 0; (theArgs.hasMoreTokens()) && (paramCount < 8); paramCount++)
        {
            if ((str = theArgs.nextToken()) == null)
            { reportBadRequest(iSess); return(false); }
            // Reset for each value, so a $ on one value does not make the next one hexadecimal.
            pRad = 10;
            if (str.startsWith("$"))
            { pRad = 16; str = str.substring(1); }
            try 
            { 
                vals[paramCount] = Integer.parseInt(str, pRad);
                // Each value must fit in one byte, 0 to 255; tokens past the eighth are left
                // unread.
                if ((vals[paramCount] < 0) || (vals[paramCount] > 255))
                { reportBadRequest(iSess); return(false); }
            }
            catch (NumberFormatException ex)
            { reportBadRequest(iSess); return(false); }
        }

        // Param 9 must be one byte only 
        if ((param9 > 255) || (param9 < 0))
        { iSess.sendResponse(405, null); return(false); }

        // Parameter 9's range check runs only after all values have parsed, so a bad value reports
        // 400 ahead of a 405 for parameter 9; param0 takes the same value.
        param0 = param9;

        // Address objects to write to
        ParsedArgs addressed = null;
        CBusObject2 obj = null;
        
        try
        { addressed = AddressResolver.resolve (iSource.getDefaultTarget(), address, false, null); }
        catch (AddressParseException ex)
        { iSess.sendResponse(401, ex.getMessage()); return(false); }
        if (addressed == null)
        { iSess.sendResponse(401, null); return(false);  }

        /* Use the destination address to find the unit ALWAYS. Then set up the 
        ** destination address information  */
        for (Enumeration en = addressed.elements(); en.hasMoreElements(); )
        {
            obj = (CBusObject2)en.nextElement();
            if (obj instanceof CBusUnit)
            {
                CBusUnit unit = (CBusUnit) obj;
                CBusCommand cmd = new CBusCommand ();
                cmd.network = unit.network;
                // paramCount tells setupMulti how many of the eight slots in vals hold parsed
                // values.
                cmd.setupMulti(unit.address, param9, param0, vals, paramCount);
                try
                {   cmd.send(); }
                catch (CBusCommandException ex)
                {
                    ex.report();
                    iSess.sendResponseFor(401, null, unit.settings.getDisplayName());
                    continue;
                }
                // A send that returns without an exception is not enough: complete must be set for
                // a reply, and reportFlag marks a negative acknowledgement.
                if (cmd.complete == false)
                { iSess.sendResponseFor(522, null, unit.settings.getDisplayName() + ": No response received"); continue; }
                if (cmd.reportFlag)
                { iSess.sendResponseFor(522, null, unit.settings.getDisplayName() + ": Negative Acknowledge response received"); continue; }

                // Only a write that was fully acknowledged is logged.
                EventLogger.logUnit(unit.settings);
                iSess.sendResponseFor(200, null, unit.settings.getDisplayName()); 
            }
        }
        
        return (false);
    }
}

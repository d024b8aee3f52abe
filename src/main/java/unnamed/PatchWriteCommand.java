/*
 * Handles PP WRITE_PATCH. It parses a unit address and a patch version, and checks that the
 * address names a unit with a known type and firmware version. A PatchApplier then applies the
 * patch and sends its progress to the session. With the simulate flag, the applier is built in
 * simulate mode.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cbus.pp.patch.PatchException;
import com.brinono.cgate.tag.model.Unit;

import java.util.StringTokenizer;

/**
 * Writes patch data to a unit.
 */
public final class PatchWriteCommand extends TokenCommand
{
    public PatchWriteCommand ()
    {
        // No access level modification needed
        this.description = "Write patch data to given unit";
        this.helpLines = new String[] {
            "syntax: PP WRITE_PATCH <unit-address> <patch-version-no> [simulate]",
            "Write the patch version given to the to the unit",
            " unit--address is the address of the unit",
            " patch-versiion-no> is the patch version to write",
            " simulate (optional) simulates rather than writes."
        };
    }
    
    @Override
    public final boolean execute (CommandContext iSource, StringTokenizer theArgs,
            CommandSession iSess)
    {
        String type = null, ver = null;
        boolean simulate = false;
        int patchVer = -1;
        
        // The unit address and the patch version are both required; a third token is optional.
        if (theArgs.countTokens() < 2)
        { reportBadRequestWithText (iSess, "not enough arguments to command"); return(false); }

        // First argument should be the unit address
        String address = theArgs.nextToken();
        String patchStr = theArgs.nextToken();
        // Any NumberFormatException is folded into -1, so a bad string and a parsed value of -1
        // are both rejected as a bad version.
        try
        { patchVer = NumberParser.parseNumber (patchStr, 16, -1); }
        catch (NumberFormatException ex)
        { patchVer = -1; }
        if (patchVer == -1)
        { reportBadRequestWithText (iSess, "bad patch version"); return(false); }

        // Only the word simulate, in any letter case, sets the flag; any other third token is
        // ignored.
        if ((theArgs.hasMoreTokens()) && (theArgs.nextToken().equalsIgnoreCase("simulate")))
            simulate = true;
            
        Object addressed = null;
        
        // Try and resolve address
        try
        { addressed =  UnitMemoryImage.resolveAddress (iSource.getDefaultTarget(),
            address); }
        catch (PPException ex)
        { iSess.sendResponse(401, "Bad address"); return(false); }
        
        // The address may resolve to a live CBusUnit or to a Unit from the tag model, and each
        // exposes type and version through different members.
        if (addressed instanceof CBusUnit)
        {
            ver = ((CBusUnit)addressed).version;
            type = ((CBusUnit)addressed).type;
        }
        else if (addressed instanceof Unit)
        {
            ver = ((Unit)addressed).getFirmwareVersion();
            type = ((Unit)addressed).getUnitType();
        }
        else
        { iSess.sendResponse(408, "Unable to resolve unit"); return(false); }

        // A unit whose type or version is unknown is refused before any write is tried.
        if ((type == null) || (ver == null))
        { iSess.sendResponse(408, "Bad type or version"); return(false); }

        try
        {
            UnravelCheckListener printer = new UnravelCheckListener(iSess);
            PatchApplier appl = new PatchApplier(simulate);
            // The applier receives the address text and the default target rather than the object
            // resolved above.
            appl.applyPatch (iSource.getDefaultTarget(), address, patchVer, 
                printer);
            // OK is sent only when applyPatch returns; a PatchException sends 408 with its message
            // instead.
            reportOk (iSess);
        }
        catch (PatchException ex)
        { iSess.sendResponse(408, ex.getMessage()); }

        return (false);
    }
}

package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cbus.pp.patch.PatchException;
import com.brinono.cgate.tag.model.Unit;

/**
 * <p>The class that runs the unit patching algorithm.</p>
 * 
 */
public final class PatchApplier
{

    /** The expected firmware version of the unit being patched */
    public String firmwareVersion = null;
    /** The expected type of the unit being patched */
    public String unitType = null;
    /** The expected catalog number of the unit being patched */
    public String catalogNumber = null;
    public String address;
    /** The resolved unit being patched */
    public Object resolvedUnit = null;
    /** The set of patches that has been loaded */
    public PatchSetLoader catalog = null;
    /** The resolved image for the unit being patched */
    public CBusUnit cbusUnit = null;
    
    /**
     * Chooses the write style. When true, setPatchEnabled and setPatchVersion only print the
     * intended write to pts. When false, each sends an unlock check followed by a C-Bus command.
     * The flag is also passed to PatchFile.write.
     */
    public boolean legacyPatching = true;
	
	public PatchApplier(boolean legacyPatching){
			this.legacyPatching = legacyPatching;
	}
	
    /**
     * Patch a unit. This method attempts  to patch a unit's firmware to the specified
     * patch version.
     * 
     * @param network the network through which the unit is accessed.
     * @param address the string form address of the unit to be patched.
     * <BR>
     * Non-null.
     * @param targetPatchVersion the patch version to set
     * <BR>
     * Range 0 to 255.
     * @param pts a destination for diagnostic messages detailing the progress 
     * of the program. <BR>
     * Non-null.
     * @throws PatchException when a patching failure occurs.
     */
    public final void applyPatch(String network, String address, int targetPatchVersion, UnravelCheckListener pts)
    	throws PatchException
    {
        // validate the arguments
        if (address == null)
        {
        	
            throw new PatchException("bad address");
        }
        // Arguments are checked before any unit traffic. The version must fit in one byte, because
        // setPatchVersion sends it masked with 0xff.
        if (targetPatchVersion < 0 || targetPatchVersion > 255)
        {
            throw new PatchException("bad patch version");
        }
        // load the resolved unit into tools using the address specified.
        this.resolveUnit(network, address, false);
        // initialise the catalog
        this.ensureCatalog();
        // find the applicable patches in the catalog
        PatchFile patchFile = this.catalog.findPatchFile(this.unitType, this.firmwareVersion, this.catalogNumber, targetPatchVersion);

		// disable the patch to perform the patching
        this.setPatchEnabled(false, pts);

        // set the patch version to $FF before patching
        this.setPatchVersion(0xFF, pts, this.legacyPatching);

        // apply the patch
        this.applyToUnit(patchFile, pts, false);
        
        // apply the patch again in verify mode
        this.applyToUnit(patchFile, pts, true);
        
        // Reached only when the write pass and the verify pass both return without throwing. In
        // non-legacy mode, an earlier failure therefore leaves the unit at version 0xFF with the
        // patch disabled.
        this.setPatchVersion(targetPatchVersion, pts, this.legacyPatching);
        
        // re-enable the patch after all writes are performed.
        this.setPatchEnabled(true, pts);
    }
    
    /**
     * Load the firmware version and unit type from the specified 
     * unit address.
     * @param network the network through which the unit is accessed. <BR>
     * @param address the string form of the unit's address. <BR>
     * @param allowTagUnit whether an address that resolves to a unit
     * of the tag database is accepted. <BR>
     * If the unit's address does not resolve to a 
     * valid resolved unit presentation object, an Exception is thrown
     */
    private void resolveUnit(String network, String address, boolean allowTagUnit) throws PatchException
    {
        // A PPException from resolution is rethrown as a PatchException with the same message.
        try
        {
            // resolve the address into a unit presentation object.
            this.resolvedUnit = UnitMemoryImage.resolveAddress(
                    network,
                    address);
        }
        catch (PPException ppex)
        {
            throw new PatchException("Bad address: " + ppex.getMessage());
        }

        // if the resolved unit is a cbus unit
        if (this.resolvedUnit instanceof CBusUnit)
        {
            // cast the unit
            CBusUnit unit = (CBusUnit) this.resolvedUnit;
            
            // extract the firmware version and unit type 
            // from the unit.
            this.firmwareVersion = unit.version;
            this.unitType = unit.type;
            unit.formatPatchVersion();
            this.catalogNumber = unit.catalogNumber;
            // Only this branch sets cbusUnit. setPatchEnabled, setPatchVersion and applyToUnit all
            // dereference it, which is why applyPatch passes allowTagUnit false.
            this.cbusUnit = unit;
        }
        else if ((this.resolvedUnit instanceof Unit) && allowTagUnit)
        {
            // Reached only when allowTagUnit is true. This branch leaves cbusUnit unchanged.
            Unit unit = (Unit)this.resolvedUnit;
            
            // extract the firmware version and unit type 
            // from the unit.
            
            this.firmwareVersion = unit.getFirmwareVersion();
            this.unitType = unit.getUnitType();
            this.catalogNumber = unit.getCatalogNumber();
            unit.getPatchVersion();
        }
        else
        {
            // A null resolution also ends here, because instanceof is false for null.
            throw new PatchException("Unable to resolve unit");
            
        }
        
        // both the type and the firmware version are required
        if (      (this.unitType == null)
                || (this.firmwareVersion == null))
        {
            // The catalog number may still be null at this point; only type and version are
            // required.
            throw new PatchException("Bad type or version");
        }
    }

    /**
     * Ensure that the catalog has been initialised.
     * @throws PatchException if a failure occurs during the
     * initialisation.
     */
    private void ensureCatalog() throws PatchException
    {
        // if the catalog has not been initialised yet.
        if (this.catalog == null)
        {
            // Fetched on first use, then reused by later applyPatch calls on this applier.
            this.catalog = PatchSetLoader.getInstance();
        }
    }

    /**
     * Enabled or disable the patch on the unit being patched.
     * @param enable <table><tr><td><strong>true</strong> </td>
     * <td> enable the patch</td></tr>
     * <tr><td><strong> false </strong></td><td> disable 
     * the patch.</td></tr></table>
     * @throws PatchException if a failure occurs while 
     * disabling or enabling the patch.
     */
    private void setPatchEnabled(boolean enable, UnravelCheckListener pts)
			throws PatchException
	{
    	int [] data = null;
    	String state = null;
    	
    	if(enable == true) {
    		// The two bytes below are written as-is to register 0x70; formatBytes prints them as
    		// "9d, 40".
    		data = new int[] {0x9d, 0x40};
    		state = "enable";
		} else {
			data = new int[] {0xff,0xff};
			state = "disable";
		}
    	
    	pts.onMessage("PatchWrite: patch " + state);
		// The legacy path only reports the write through pts; nothing is sent to the unit from
		// here.
		if (this.legacyPatching){
			logWrite(pts, 0x70, data);
		} else {
		   	// The unlock check must complete before the write. An exception or an incomplete check
		   	// aborts with a PatchException, and the data is not sent.
		   	DuplicateCheckRequest unlockCheck = new DuplicateCheckRequest();
	       	unlockCheck.network = this.cbusUnit.network;
	       	unlockCheck.configure(this.cbusUnit.address,0x70);
	       	
	       	try {
	       		unlockCheck.send();
	       	} catch (CBusCommandException cbe) {
	            throw new PatchException("Patch " + state + " unlock failed: " + cbe.getMessage());
	       	}
	       	
	       	if(!unlockCheck.complete) {
	       		throw new PatchException("Patch " + state + " unlock failed: no response");
	       	}
	       	
	       	CBusCommand patching = new CBusCommand();
	    	patching.network = this.cbusUnit.network;
	    	// The count of 2 matches the length of both data arrays above.
	    	patching.setupMulti(this.cbusUnit.address, 0x70, 0x85, data, 2);
	    	try {
	    		patching.send();
	    	} catch (CBusCommandException cbe){
	            throw new PatchException("Patch " + state + " failed: " + cbe.getMessage());
	       	}
	    	
	    	// Both a missing response and a negative acknowledge (reportFlag) abort.
	    	if(!patching.complete) {
	    		throw new PatchException("Patch " + state + " failed: No response to command");
	    	} else if (patching.reportFlag) {
	    		throw new PatchException("Patch " + state + " failed: Negative Acknowledge response to command");
	    	}
	    			
		}
	}

    /**
     * Set the specified patch version in the unit being patched.
     * @param patchVersion The patch version to be set.
     * @param pts a destination for monitoring messages.
     * <br>
     * Non-null.
     * @param legacyPatching 
     * True if using legacy method; false if using the new patch process
     * @throws PatchException if a failure occurs while setting the patch version.
     */
    private void setPatchVersion(int patchVersion, UnravelCheckListener pts, boolean legacyPatching)
			throws PatchException
	{
    	DuplicateCheckRequest unlockCheck = null;
    	// This is read in both modes, so cbusUnit must be resolved even when only logging.
    	int patchRegister = this.cbusUnit.patchRegister;
    	if(legacyPatching) {
    		// Prints the version in hex, for example 0xFF gives "setting patch version to $ff".
    		pts.onMessage( "setting patch version to $" + Integer.toHexString(patchVersion));
		} else {
		   	unlockCheck = new DuplicateCheckRequest();
		   	unlockCheck.network = this.cbusUnit.network;
		   	unlockCheck.configure(this.cbusUnit.address,patchRegister);
		   	
		   	try {
		   		unlockCheck.send();
		   	} catch(CBusCommandException cbe){
                throw new PatchException("Set patch version unlock failed: " + cbe.getMessage());
		   	}
	
		   	if(!unlockCheck.complete) {
		   		throw new PatchException("Set patch version unlock failed: no response");
		   	}
		   	
		   	CBusCommand patching = new CBusCommand();
        	patching.network = this.cbusUnit.network;
        	// Only the low byte is sent, for example 0x1FF becomes 0xFF.
        	patching.setupCommand(this.cbusUnit.address, patchRegister, 0x86, (patchVersion & 0xff));
		   	try {
		   		patching.send();
		   	} catch(CBusCommandException cbe){
                throw new PatchException("setting patch version failed: " + cbe.getMessage());		   		
		   	}
		   	
		   	if(!patching.complete) {
		   		throw new PatchException("setting patch version failed: No response to command");
		   	} else if (patching.reportFlag) {
		   		throw new PatchException("setting patch version failed: Negative Acknowledge response to command");
		   	}
		}
	}

    /**
     * Apply a loaded patch to the unit being patched.
     * @param patchFile The patch file to be applied to the unit.
     * @param pts a destination for monitoring messages.
     * @throws PatchException if an error occurs during the application of the patch.
     */
    private void applyToUnit(PatchFile patchFile, UnravelCheckListener pts, boolean verifyMode)
            throws PatchException
    {
    	// The same patch file is used for both the write pass and the verify pass; only verifyMode
    	// differs.
    	patchFile.write(cbusUnit, pts, this.legacyPatching, verifyMode);
    }

    /** Print a debug string describing a patch write. 
     * @param sp UnravelCheckListener to output to.
     * @param address address parameter to be printed 
     * @param data data byte-array to be printed 
     */
    private static void logWrite(UnravelCheckListener sp, int address, int[] data)
    {
        // For example, address 0x70 with {0xff, 0xff} prints "writing to $70:ff, ff".
        sp.onMessage( "writing to $" + Integer.toHexString(address)
                +	":" + formatBytes(data));
    }

    /** Format an array of bytes for printing  
     * @param databytes array of bytes to print 
     * @return the bytes in hex, separated by commas 
     */
    private static String formatBytes(int[] databytes)
    {
        // Stays null for an empty array, so the caller would print "null".
        String ret = null;
        for (int count = 0; count < databytes.length; count++)
        {
            if (ret == null)
            {
                ret = Integer.toHexString(databytes[count]);
            } else
            {
                ret += ", " + Integer.toHexString(databytes[count]);
            }
        }
        return ret;
    }
}

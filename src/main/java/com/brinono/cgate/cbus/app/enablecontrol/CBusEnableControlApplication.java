/*
 * Keeps a fixed table of enable network variables for one application on a network and keeps it in
 * step with network traffic and saved state. Addresses index the variables array directly. Slots
 * are filled on demand by handleAddress, getOrCreateVariable, handleResponse and restoreState.
 * sync, close and markFailed copy a state onto the application and every existing slot.
 * handleResponse decodes hex response strings into per-variable values, and the first initialize
 * call replays values saved on disk. The Groups and FreeGroup parameters are computed from the
 * same table when read.
 */
package com.brinono.cgate.cbus.app.enablecontrol;

import com.brinono.cgate.cbus.app.LabelSupportingApplication;
import com.brinono.cgate.cbus.app.TagDBDynamics;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import unnamed.AddressResolver;
import unnamed.ApplicationHandler;
import unnamed.CommandContext2;
import unnamed.CommandCursor;
import unnamed.ConfigProperties;
import unnamed.IntegerParameter;
import unnamed.Log;
import unnamed.ParsedArgs;
import unnamed.ParameterMethod;
import unnamed.PendingCommand;
import unnamed.ProjectManager;
import unnamed.StringParameter;

/**
 * CBus Enable Control application.
 */
public class CBusEnableControlApplication  extends LabelSupportingApplication
{
    /**
     * size sets the array length and every loop bound and range check below; the array is
     * allocated from it when the object is built, so changing size afterwards would not resize
     * variables.
     */
    public int                     size = 256;
    public CBusEnableNetworkVariable    	  variables[] = new CBusEnableNetworkVariable[size];
    /**
     * Holds the result of the last groupCount call; it is not updated between calls.
     */
    public int                     count;
    /**
     * Counts only variables created through getOrCreateVariable.
     */
    public int                     changes;
    
    public static TagDBDynamics tagDb;
    
    /**
     * Cleared by the first initialize call, so saved state is restored once per instance.
     */
    public boolean                                            restorePending = true;
    
    public static void setTagDb(TagDBDynamics tagDb_)
    {
    }
    
    /**
     * The value is recomputed from getGroupList whenever the parameter's start method runs, so it
     * reflects the table at that moment.
     */
    public StringParameter groups = new StringParameter("Groups", "List of groups in this application",
    													2,
    													8,
    													new ParameterMethod() 
    													{ 
    														@Override
    														public final void start() { groups.value = getGroupList(); } 
    													}, "");
    
    public IntegerParameter freeGroup;
    
    public CBusEnableControlApplication(CBusNetwork network_, int address_, String name, String shortName)
    {
        super(network_, address_, name, shortName);
        
        parameters.addParameter(groups);
        
        // start scans from address 0 and stores the lowest empty slot; when every slot is taken,
        // the previous value is left unchanged.
        freeGroup = new IntegerParameter("FreeGroup",
				"The next free group address in this application",
				2, 
				8,
				new ParameterMethod()
		{
			@Override
			public final void start()
			{
				for (int i=0; i<size; i++)
				{
					if (variables[i] == null)
					{
						freeGroup.value = i;
						return;
					}
				}
			}
		}, 0, 0, size);
        
        parameters.addParameter(freeGroup);
    }
    
    /**
     * Resolves an address request into variables added to results. "*" returns the existing
     * variables in ascending order; when report is set, it first creates every missing one, so all
     * size slots are returned. A numeric request must lie between 0 and size-1, or an
     * AddressSyntaxException is thrown. An empty slot yields nothing unless report is set; in that
     * case a new variable is created with the application's current state, whether or not format
     * is given.
     */
    @Override
    public final void handleAddress(String request, ParsedArgs results, boolean report, String format) throws AddressParseException
    {
        CBusEnableNetworkVariable nv       = null;
        int                       address;

        if (request.equals("*"))
        {
            if (report)
            {
                for (int i=0; i<size; i++)
                {
                    createVariable(i);
                    if (variables[i] != null)
                    {
                        results.add(variables[i]);
                    }
                }
            }
            else
            {
                for (int i=0; i<size; i++)
                    if (variables[i] != null) results.add(variables[i]);
            }
        }
        else
        {
            try                                                        { address = AddressResolver.parseNumberInRange(request, 0, size - 1); }
            catch (NumberFormatException e)                            { throw new AddressSyntaxException("Invalid enable network variable address"); }

            if (variables[address] != null) results.add(variables[address]);
            else if (report)
            {
                if (format != null)
                {
                	nv = new CBusEnableNetworkVariable(address, this);
                    variables[address] = nv;
                    nv.setState(getState());
                    results.add(nv);
                }
                else
                {
                	nv = new CBusEnableNetworkVariable(address, this);
                    variables[address] = nv;
                    nv.setState(getState());
                    results.add(nv);
                }
            }
        }
    }
    
    /**
     * Puts the application and each existing variable into state 3, the state that sendEnableSet
     * requires unless forced; it returns true without further checks.
     */
    @Override
    public final boolean sync()
    {
        setState(3);
        for (int i = 0; i < size; i++)
        {
            if (variables[i] != null)
            {
                variables[i].setState(3);
            }
        }
        return true;
    }
    
    //-------------------------------------------------------------------------
    @Override
    public final boolean initialize()
    {
        // The flag is cleared before restoring, so a later initialize call does not replay saved
        // values again.
        if (restorePending == true)
        {
            restorePending = false;
            restoreState();
        }
        return true;
    }
    
    @Override
    public final void close()
    {
        // Sets state 4 on the application first, then on each existing variable.
        setState(4);
        for (int i = 0; i < size; i++)
        {
            if (variables[i] != null)
            {
                variables[i].setState(4);
            }
        }
    }
    
    @Override
    public final void markFailed()
    {
        // Same pattern as close, with state 2.
        setState(2);
        for (int i = 0; i < size; i++)
        {
            if (variables[i] != null)
            {
                variables[i].setState(2);
            }
        }
    }
    
    /**
     * Returns the variable at address, creating it on first use. The caller must pass an address
     * in 0..size-1, because variables[address] is read before createVariable's own range check. A
     * creation is logged when the network reports new objects and is counted in changes.
     */
    public final ApplicationHandler getOrCreateVariable(int address)
    {
        if (variables[address] == null)
        {
            if (network.reportNewObjects)
            {
                Log.logEvent(3, 830, settings,
                             "new enable net variable: address=" + Integer.toString(address) + " not defined for this application.");
            }
            createVariable(address);
            if (variables[address] != null) incrementChanges();
        }
        return (variables[address] != null) ? variables[address] : null;
    }
    
    /**
     * Returns null outside 0..size-1 instead of throwing.
     */
    @Override
    public final ApplicationHandler getItem(int address)
    {
        return (address >= 0 && address < size) ? variables[address] : null;
    }
    
    /**
     * Same bounds rule as getItem; handleResponse uses the null result to detect an address that
     * has no variable.
     */
    public final CBusEnableNetworkVariable findVariable(int address)
    {
        return (address >= 0 && address < size) ? variables[address] : null;
    }
    
    @Override
    public final int groupCount()
    {
        count = 0;
        for (int i = 0; i < size; i++)
        {
            if (variables[i] != null) count++;
        }
        return count;
    }
    
    //-------------------------------------------------------------------------
    public final synchronized boolean createVariable(int address)
    {
        if (address < 0 || address >= size) return false;
        if (variables[address] != null) return false;
        
        variables[address] = new CBusEnableNetworkVariable(address, this);
        return true;
    }
    
    //-------------------------------------------------------------------------
    @Override
    public final void onReset()
    {
        // Logs the current state name, then forwards the reset to every existing variable.
        Log.logEvent(3, 701, settings,
                     "state=" + getStateName());
        
        for (int i = 0; i < size; i++)
        {
            if (variables[i] != null)
            {
                variables[i].onReset();
            }
        }
    }
    
    
    /**
     * Builds a comma-separated list of used addresses in ascending order. For variables at 3 and
     * 17, the loop gives "3,17," and the trailing comma is cut, leaving "3,17". An empty table
     * gives "".
     */
    public final String getGroupList()
    {
        String groupList = "";
        for (int i=0; i<size; i++)
        {
            if (variables[i] != null) groupList = groupList + Integer.toString(i) + ",";
        }
        if (groupList.length() > 1) return groupList.substring(0, groupList.length()-1);

        return groupList;
    }
    
    private final void incrementChanges() { changes++; }
    
    /**
     * Walks the response as a run of hex-encoded items, each starting with a command byte and an
     * address byte, and applies each decoded value to its variable. A decode failure stops
     * processing and returns false; items decoded before it have already been applied.
     */
    @Override
    public final boolean handleResponse(String response, int sourceUnit, CommandContext2[] cxts)
    {
        int                         offset = 0;             // response string offset
        int                         length = response.length();
        int                         command;
        int                         address;
        int                         data;
        int                         rc;
        CBusEnableNetworkVariable   nv;
        CommandCursor               cursor = new CommandCursor(cxts);
        
        // At least four hex characters (command plus address) must remain, so a shorter tail is
        // ignored. Example: "020A7F" decodes command 0x02 and address 10, then data 0x7F = 127,
        // and the loop ends at offset 6.
        while (offset <= length - 4)
        {
            try
            {
                command = PendingCommand.decodeHexByte(response.substring(offset, offset+2));
                address = PendingCommand.decodeHexByte(response.substring(offset+2, offset+4));
            }
            catch (NumberFormatException e)
            {
                Log.logEvent(4, 824, settings,
                             "bad SAL response: " + response);
                return false;
            }
            
            // Commands whose top three bits are 101 are label items; parseLabel returns the offset
            // after the item, or a negative value to abort.
            if ((command & 0xe0) == 160)
            {
                if ((rc = parseLabel(response,
                                           command,
                                           offset,
                                           sourceUnit,
                                           cursor.next())) < 0)
                {
                    return false;
                }
                offset = rc;
                continue;
            }
            else if (command == 1)
            {
                // Commands 1 and 121 carry no data byte, so they advance four characters and use a
                // fixed value of 0 or 255.
                data = 0;
                offset += 4;
            }
            else if (command == 121)
            {
                data = 255;
                offset += 4;
            }
            else
            {
                // Any other command must give 2 when masked with 0x17, as 0x02 does (2 & 0x17 =
                // 2). These items carry a data byte after the address, so six characters are
                // consumed.
                if ((command & 0x17) != 2)
                {
                    Log.logEvent(4, 824, settings,
                                 "unknown SAL command: " + response);
                    return false;
                }
                try
                {
                    // IndexOutOfBoundsException covers a response that ends before the data byte.
                    data = PendingCommand.decodeHexByte(response.substring(offset+4, offset+6));
                }
                catch (NumberFormatException | IndexOutOfBoundsException e)
                {
                    Log.logEvent(4, 824, settings,
                                 "unknown response: " + response);
                    return false;
                }
                offset += 6;
            }
            
            // Traffic for an address that has no variable creates one, logged as a phantom group,
            // before the value is applied.
            if ((nv = findVariable(address)) == null)
            {
                variables[address] = new CBusEnableNetworkVariable(address, this);
                
                nv = findVariable(address);
                if (nv == null) continue;
                
                logInfo("automatic phantom group created at address " + Integer.toString(address));
            }
            // Each applied item takes the next context from the cursor, after any context already
            // taken by parseLabel for label items.
            nv.applyValue(data, sourceUnit, cursor.next());
        }
        return true;
    }
    
    
    @Override
    public final int getTimeout()
    {
        return size;
    }
    
    
	/**
	 * Runs only when save-state is enabled for this application. It reads files in the enable
	 * directory named project-networkname-applicationaddress-variableaddress; for example, prefix
	 * "P-N-56-" with file "P-N-56-17" gives variable address 17. A file is skipped if its suffix
	 * is not a number, it cannot be opened, it is empty or longer than 50 bytes, its read fails,
	 * or its text is not a decimal integer.
	 */
	private void restoreState()
	{
	    if (isSaveStateEnabled())
	    {
	        String              enableDir;
	        String              prefix;
	        String              fileNames[];
	        int                 networkAddress;
	        int                 enableAddress;
	        String              enableValueText = null;
	        int                 fileNameIndex;
	        RandomAccessFile    file;
	        int                 fileLength = 0;
	
	        networkAddress = address;
	        enableDir = ProjectManager.getEnableDir();
	        File dir = new File(enableDir);
	        // A missing enable directory means there is no saved state to restore.
	        if (dir.isDirectory() != true)
	        {
	            // that's ok, it just means we don't have any saved state to restore for us
	            return;
	        }
	
	        prefix = network.getProjectName() + "-" + network.name + "-" + Integer.toString(networkAddress) + "-";
	
	        fileNames = dir.list();
	        if (fileNames == null)
	        {
	            // nothing to restore
	        }
	        else
	        {
	            int prefixLen = prefix.length();
	            for (fileNameIndex = 0; fileNameIndex < fileNames.length; fileNameIndex++)
	            {
	                if (fileNames[fileNameIndex].startsWith(prefix))
	                {
	                    try
	                    {
	                        enableAddress = Integer.parseInt(fileNames[fileNameIndex].substring(prefixLen));
	                        file = new RandomAccessFile(new File(enableDir, fileNames[fileNameIndex]), "r");
	                        fileLength = (int) file.length();
	                    }
	                    catch (Exception e) { continue; }
	
	                    // saveState writes only the decimal text of one int, which fits well
	                    // inside 50 bytes; empty or larger files are closed and passed over.
	                    if (fileLength == 0 || fileLength > 50)
	                    {
	                        try
	                        {
	                            file.close();
	                        }
	                        catch (IOException e)
	                        {
	                        }
	                        continue;
	                    }
	
	                    byte[] fileBuf = new byte[fileLength];
	
	                    // The finally block closes the file whether or not the read succeeds.
	                    try
	                    {
	                        file.readFully(fileBuf);
	                    }
	                    catch (IOException e)
	                    {
	                        continue;
	                    }
	                    finally
	                    {
	                        try
	                        {
	                            file.close();
	                        }
	                        catch (IOException e)
	                        {
	                        }
	                    }
	
	                    enableValueText = new String(fileBuf);
	                    int enableValue;
	                    try
	                    {
	                        enableValue = Integer.parseInt(enableValueText);
	                    }
	                    catch (NumberFormatException e)
	                    {
	                        continue;
	                    }
	
	                    // createVariable succeeds only for an empty slot within 0..size-1, so an
	                    // address that already has a variable keeps it and is not resent.
	                    if (createVariable(enableAddress) == true)
	                    {
	                        // State 3 is set first because sendEnableSet refuses to send without
	                        // it when not forced; the stored value is then sent with no command
	                        // context.
	                        variables[enableAddress].setState(3);
	                        logInfo("Restoring state for network variable=" + enableValueText);
	                        variables[enableAddress].sendEnableSet(enableValue, false, null);
	                    }
	                }
	            }
	        }
	    }
	}


	/**
	 * Per-application "save-state" setting, compared case-insensitively with "yes", with "no" as
	 * the default; it gates both restoreState here and saveState in each variable.
	 */
	public final boolean isSaveStateEnabled()
	{
	    return getSetting("save-state", "no").equalsIgnoreCase("yes");
	}


	/**
	 * Reads the "enable.save-state" configuration property with the same default and comparison.
	 */
	public static boolean isSaveStateEnabledGlobally()
	{
	    return ConfigProperties.getParameter("enable.save-state", "no").equalsIgnoreCase("yes");
	}
}

/*
 * Represents one enable network variable: a slot in its owning enable application, with a current
 * value and an optional value saved on disk. Values arriving from the network come in through
 * applyValue, which sets state, logs, broadcasts an event and saves the value. Outgoing sets go
 * through sendEnableSet, which builds and sends a CBusEnableSetCommand. The constructor exposes
 * EnableSet and EnableRemove as named methods that console commands invoke by name. Saved values
 * are kept in one file per variable, named by stateFile from the settings file key.
 */
package com.brinono.cgate.cbus.app.enablecontrol;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

import unnamed.AddressResolver;
import unnamed.ApplicationHandler;
import unnamed.ApplicationHandler2;
import unnamed.CommandContext2;
import unnamed.EventBus;
import unnamed.ExposedMethod;
import unnamed.ParameterMethod;
import unnamed.ProjectManager;
import unnamed.UnravelCheckListener;
import unnamed.ValueHolder;

/**
 * ENABLE network variable.
 */
public class CBusEnableNetworkVariable extends ApplicationHandler
{
    public ExposedMethod                enableSetMethod;
    public ExposedMethod                enableRemoveMethod;
    
    //-------------------------------------------------------------------------
    public CBusEnableNetworkVariable(int address, ApplicationHandler2 application_)
    {
        super(address, application_);
        
        // EnableSet parses the value first and then checks for a force token, so arguments come as
        // value and then an optional force. It returns sendEnableSet's boolean, with output.owner
        // as the command context.
        methods.register(enableSetMethod = new ExposedMethod("EnableSet", "Send an ENABLE SET command to the network",
                                                        3, 
                                                        new ParameterMethod()
                                                        {
                                                            @Override
                                                            public ValueHolder invoke(StringTokenizer args,
                                                                                       UnravelCheckListener output)
                                                            throws MethodException
                                                            {
                                                                int     value = parseValueFor(CBusEnableNetworkVariable.this, args);
                                                                boolean force = AddressResolver.isForceToken(args);
                                                                return new ValueHolder(sendEnableSet(value, force, output.owner));
                                                            }
                                                        }));
        
        // EnableRemove ignores its arguments and only deletes the saved-state file.
        methods.register(enableRemoveMethod = new ExposedMethod("EnableRemove", "Remove all reference to this enable network variable",
                                                        3, 
                                                        new ParameterMethod()
                                                        {
                                                            @Override
                                                            public ValueHolder invoke(StringTokenizer args,
                                                                                       UnravelCheckListener output)
                                                            throws MethodException
                                                            {
                                                                return new ValueHolder(removeSavedState());
                                                            }
                                                        }));

        settings.setNumericName(address, application_, false);
    }
    
    
    //=========================================================================
    // INTERNAL METHODS
    //=========================================================================
    public final void applyValue(int value, int groupAddress, CommandContext2 cxt)
    {
        // groupAddress receives the address of the reporting unit (handleResponse passes
        // sourceUnit here), and it is logged and broadcast in that role.
        setValue(value);
        setState(3);
        String eventType = "set";

        String valueText = Integer.toString(value);
        String logString = eventType + " value=" + Integer.toString(value) + " sourceUnit=" + Integer.toString(groupAddress);
        if (cxt != null) logString += cxt.toLogString();
        logDebugMessage(logString);
        EventBus.broadcastEntry(true, owner.getShortName(), eventType, settings, valueText, groupAddress, cxt);
        
        // Every received value is persisted when saving is enabled, so the last value seen on the
        // network is the one restoreState replays.
        saveState(value);
    }
    
    
    public final boolean sendEnableSet(int value, boolean force, CommandContext2 cxt)
    {
        // Returns false without sending unless the variable is in state 3 or force is set.
        if (!isState(3) && !force) { return false; }
        
        CBusEnableSetCommand unsolicitedCommand = new CBusEnableSetCommand(cxt);
        unsolicitedCommand.network = this.owner.network;
        // The packet uses the owner's application address, this variable's slot and the value.
        unsolicitedCommand.setupEnableSet(owner.address, slot, value);
        try { unsolicitedCommand.send(); }
        catch (CBusCommandException e)
        {
            // A send failure is passed to the owner's handleEvent and reported as false; true only
            // means that send returned normally.
            owner.handleEvent(e.getMessage(), cxt);
            return false;
        }
        return true;
    }
    
    
    //-------------------------------------------------------------------------
    public final boolean removeSavedState()
    {
    	// Returns true whether or not the file existed or was deleted, because File.delete's
    	// result is ignored; the variable itself stays in the application's table.
    	File nvFile = stateFile(settings.getFileKey());
    	nvFile.delete();
    	return true;
    }
    
    
    //-------------------------------------------------------------------------
    public final void saveState(int value)
    {
        // Requires the owner to be a CBusEnableControlApplication; the setting is checked on every
        // write, so enabling it later takes effect at once.
        if (((CBusEnableControlApplication) owner).isSaveStateEnabled())
        {
            File                nvFile = null;
            RandomAccessFile    file = null;
            String              valueText = null;
            valueText = Integer.toString(value);

            nvFile = stateFile(settings.getFileKey());
            
            try
            {
                file = new RandomAccessFile(nvFile, "rw");
                // Truncating first matters: writing "5" over a file holding "127" would otherwise
                // leave "527".
                file.setLength(0);                 // truncate the file to 0
                file.writeBytes(valueText);        // write the new value
                file.close();
            }
            catch (IOException e)
            {
                ((CBusBaseApplication) owner).logWarning("Unable to write to enable nv file " + nvFile.toString() + "(" + e.getMessage() + ")");
            }
        }
    }


    //-------------------------------------------------------------------------
    public static File stateFile(String name)
    {
        String       fileName;

        // A leading "//" is dropped and the remaining slashes become dashes, so "//A/B/C" maps to
        // file "A-B-C" in the enable directory; restoreState matches files in this dash-separated
        // form.
        if (name.startsWith("//")) fileName = name.substring(2, name.length());
        else                       fileName = name;
        fileName = fileName.replace('/', '-');

        return new File(ProjectManager.getEnableDir(), fileName);
    }


    //-------------------------------------------------------------------------
    private int parseValue(StringTokenizer args) throws MethodException
	    {
	        // A missing token fails with "Value missing" before any parsing.
	        if (args.hasMoreTokens() == false) throw new MethodParameterException("Value missing");
	
	        String valueString = args.nextToken();
	        int value = 0;
	        
	        try
	        {
	            // A numeric level is tried first. If AddressResolver.parseLevel rejects the token,
	            // it is looked up as a level tag in the network's project using this variable's
	            // value text. With no network or project, or an unknown tag, the result is "Bad
	            // value".
	            value = AddressResolver.parseLevel(valueString);
	        }
	        catch (NumberFormatException e)
	        {
	            CBusNetwork network = this.owner.network;
	            if (network == null) throw new MethodParameterException("Bad value");
	            Project project = network.project;
	            if (project != null)
	            {
	                try
	                {
	                    value = project.getLevel(valueString, settings.getValueText());
	                }
	                catch (NumberFormatException ex)
	                {
	                    throw new MethodParameterException("Bad value");
	                }
	            }
	            else throw new MethodParameterException("Bad value");
	        }
	        
	        return value;
	    }
    
    public static int parseValueFor(CBusEnableNetworkVariable obj, StringTokenizer args) throws MethodException 
    { 
    	// Delegates to the private parseValue of the given variable; the EnableSet method uses it.
    	return obj.parseValue(args); 
	}
}

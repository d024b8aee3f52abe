/*
 * Models one group address within an application. It tracks the group's level in a RampLevel and
 * keeps the units and listeners interested in it. The constructor registers named parameters and
 * exposed methods that drive it. turnOn, turnOff, rampTo and terminateRamp build a command
 * addressed to the owner's address and this slot and send it on the owner's network. They refuse
 * unless the group is in state 3 or force is given. applyRamp, applyLevel and terminateRampLevel
 * set the stored level; applyRamp and terminateRampLevel also forward it to units, notify
 * listeners and broadcast an event.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;
import com.brinono.cgate.sys.expose.ParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class Group2
extends ApplicationHandler 
{
    // general ramp parameters
    public RampLevel levelState = new RampLevel();
    public boolean syncFlagUnused;
    public boolean isArea = false;
    
    /**
     * Set in the constructor from the project setting application.model-change-events. When true,
     * setLevel and setRawLevel broadcast a SyncUpdate whenever the level changes.
     */
    public boolean modelChangeEvents = false;
    
    // parameters
    public BooleanParameter protectedFlag = new BooleanParameter("Protected", "If set, protects group from allon/alloff operations", 
    		2, 3, null, false);
    public IntegerParameter levelParam;
    /**
     * Stored ramp time, substituted by rampTo when it is given -1.
     */
    public IntegerParameter rampTimeParam;
    public StringParameter unitsParam;
    public StringParameter typeParam;
    
    // methods
    public ExposedMethod offCommand;
    public ExposedMethod onCommand;
    public ExposedMethod rampCommand;
    public ExposedMethod terminateRampCommand;
    public ExposedMethod protectCommand;
    public ExposedMethod unprotectCommand;
    
    /**
     * Units that use this group. onUnitAdded keeps each unit at most once, and applyRamp and
     * terminateRampLevel forward to them in insertion order.
     */
    public Vector units = new Vector();
    /**
     * EventHandler objects called by notifyListeners; addListener keeps out nulls and duplicates.
     */
    public Vector listeners = new Vector();
    
    @Override
    public final int getValue()
    {
        return levelState.getLevel();
    }
    
    /**
     * Starts a ramp in the level model only; nothing is sent on the network.
     */
    private void setLevelRaw(int level, int rampTime)
    {
        levelState.rampTo(level, rampTime);
    }

	@Override
	public final void onUnitAdded(CBusUnit unit) {
        if(units.contains(unit))
            return;
        
        units.addElement(unit);        
	}

	@Override
	public final void onUnitRemoved(CBusUnit unit) {
        // Removes every occurrence, since Vector.remove drops only the first match.
        while(units.contains(unit))
            units.remove(unit);		
	}
	
    /**
     * Sets the level at once. The event is sent only when model change events are on and the value
     * actually differs. It is synchronized with setRawLevel.
     */
    public final synchronized void setLevel(int level)
    {
        int oldLevel = levelState.getLevel();
        levelState.setLevel(level);
        
        if(modelChangeEvents && oldLevel != level)
            sendLevelSync(level);
    }
    
    /**
     * Writes the ramp target directly instead of going through setLevel, then compares what
     * getLevel reports before and after. The event carries that reported level.
     */
    public final synchronized void setRawLevel(int level)
    {
        int oldLevel = levelState.getLevel();        
        levelState.target = level;
        int newLevel = levelState.getLevel();
        
        if(modelChangeEvents && oldLevel != levelState.getLevel())
            sendLevelSync(newLevel);
    }
    
    /**
     * Logs and broadcasts the level as "level=N", for example "level=128", with source -1 and no
     * context.
     */
    private void sendLevelSync(int newLevel)
    {
        String parms = "level=" + Integer.toString(newLevel);
        Log.logEvent(7, 738, this.settings, "SyncUpdate: " + parms);
        EventBus.broadcastEntry(false, owner.getShortName(), "SyncUpdate", settings, parms, -1, null);
    }    
    
    public final void setArea(boolean isArea)
    {
        this.isArea = isArea;
    }
    
    public final boolean isArea()
    {
        return this.isArea;
    }
    
    /**
     * Refused unless the group is in state 3 (the state applyRamp and applyLevel set) or force is
     * given. Force also sends the command as deferred. A send failure goes to owner.handleEvent
     * and gives false.
     */
    public final boolean turnOn(CommandContext2 context, boolean force)
    {
        if(!isState(3) && !force)
            return false;
        
    	// Addressed with the owner's address and this group's slot on the owner's network;
    	// deferred follows force.
    	CBusRampCommand cmd = new CBusRampCommand(context);
    	cmd.setChannelLevel(owner.address, this.slot);
    	cmd.network = owner.network;
    	cmd.deferred = force;
    	
    	try
    	{
    		cmd.send();
    		return true;
    	}
    	catch(CBusCommandException e)
    	{
    		owner.handleEvent(e.getMessage(), context);
    		e.report();
    		return false;
    	}
    }
       
    
    /**
     * Same rule as turnOn: false unless in state 3 or forced. A send failure is passed to
     * owner.handleEvent, reported, and gives false.
     */
    public final boolean turnOff(CommandContext2 context, boolean force)
    {
        if(!isState(3) && !force)
            return false;
        
        // build and send the command
        ProgramAddressRange cmd = new ProgramAddressRange(context);
        cmd.setAddresses(this.owner.address, this.slot);
        cmd.network = this.owner.network;
        cmd.deferred = force;
        
        try
        {
            cmd.send();
            return true;
        }
        catch(CBusCommandException e)
        {
            this.owner.handleEvent(e.getMessage(), context);
            e.report();
            return false;
        }
    }
    
    /**
     * A rampTime of -1 is replaced by the stored RampTime. A send failure goes to
     * owner.handleEvent and gives false.
     */
    public final boolean rampTo(int level, int rampTime, boolean force, CommandContext2 context)
    {
        // state test
        if(!isState(3) && !force)
            return false;
        
        // -1 selects the stored ramp time
        if(rampTime == -1)
            rampTime = this.rampTimeParam.value;
        
        // build and send the command
        RampPacket packet = new RampPacket(context);
        packet.network = this.owner.network;
        // configure takes address, slot, ramp time and level in that order. For example,
        // rampTo(128, -1, ...) with RampTime 4 configures (address, slot, 4, 128).
        packet.configure(this.owner.address, this.slot, rampTime, level);
        packet.deferred = force;
        
        try
        {
            packet.send();
            return true;
        }
        catch(CBusCommandException e)
        {
            this.owner.handleEvent(e.getMessage(), context);
            return false;
        }
    }   
    
    /**
     * Refused unless in state 3 or forced. A send failure is handled as in turnOff.
     */
    public final boolean terminateRamp(CommandContext2 context, boolean force)
    {
        if(!isState(3) && !force)
            return false;
        
        // build and send the command
        CBusOnCommand cmd = new CBusOnCommand(context);
        cmd.setChannelLevel(owner.address, this.slot);
        cmd.network = this.owner.network;
        cmd.deferred = force;
        
        try
        {
            cmd.send();
            return true;
        }
        catch(CBusCommandException e)
        {
            this.owner.handleEvent(e.getMessage(), context);
            e.report();
            return false;
        }
    }    
    
    // these methods are only used by the unit
    public final void applyRamp(int level, int unitAddress, int rampTime, CommandContext2 context)
    {
        // mark as up
        setState(3);
        
        // store state
        int oldLevel = getValue();
        // oldLevel is captured before the ramp starts so it can be passed to notifyListeners
        // afterwards.
        setLevelRaw(level, rampTime);
        String parms = "new level=" + Integer.toString(level) + " sourceunit=" + Integer.toString(unitAddress) + 
            " ramptime=" + Integer.toString(rampTime);
        if(context != null)
            parms += context.toLogString();
        Log.logEvent(7, 730, this.settings, parms);
        
        // inform units
        Enumeration e = units.elements();
        while(e.hasMoreElements())
        {
            CBusUnit unit = (CBusUnit) e.nextElement();
            // Each unit gets the slot, target level and ramp time. Units are told before
            // listeners, and both before the event is broadcast.
            unit.handleCommand(this.slot, level, rampTime, context);
        }            
        
        // inform listeners of state change
        notifyListeners(oldLevel, level, context);
        
        // generate an event        
        sendLevelCommand(level, rampTime, unitAddress, context);
    }
    
    /**
     * Records a level from the network without telling units or listeners and without
     * broadcasting. It logs only when the level changes.
     */
    public final void applyLevel(int level, int unitAddress, int rampTime)
    {
        setState(3);
       
        // store
        int oldLevel = getValue();
        this.setLevelRaw(level, rampTime);
        if(oldLevel != level)
            Log.logEvent(7, 730, this.settings, "new level=" + Integer.toString(level) + " sourceunit=" + Integer.toString(unitAddress) + 
                " ramptime=" + Integer.toString(rampTime));
    }
    
    /**
     * Freezes the level at whatever getValue reports now by ramping to it with time 0. Units are
     * then told with ramp time 0, and the broadcast uses ramp time -1 so sendLevelCommand picks
     * terminateramp. Always returns true.
     */
    public final boolean terminateRampLevel(int unitAddress, CommandContext2 context)
    {
        // set the level
        int level = getValue();
        setLevelRaw(level, 0);
        Log.logEvent(7, 730, this.settings, "ramp terminated new level=" + Integer.toString(level) + " sourceunit=" + Integer.toString(unitAddress));
        
        // inform units
        Enumeration e = this.units.elements();
        while(e.hasMoreElements())
        {
            CBusUnit unit = (CBusUnit) e.nextElement();
            unit.handleCommand(this.slot, level, 0, context);
        }

        // inform listeners of state change
        notifyListeners(level, getValue(), context);
        
        // generate an event
        sendLevelCommand(level, -1, unitAddress, context);
        
        // return message
        return true;
    }

    /**
     * Picks the event from ramp time and level. Time 0 gives off for level 0, on for 255, and
     * otherwise ramp with "level 0". A negative time gives terminateramp with "#level=N". A
     * positive time gives ramp with "level time"; for example, level 128 and time 4 broadcast ramp
     * "128 4".
     */
    private void sendLevelCommand(int level, int rampTime, int source, CommandContext2 context)
    {
        String cmd = null;
        String parms = "";
        
        // compute cmd
        if(rampTime == 0)
        {
            // simple on/off command
            if(level == 0)
                cmd = "off";
            else if(level == 255)
                cmd = "on";
            else
            {
                cmd = "ramp";
                parms = Integer.toString(level) + " " + "0";
            }
        }
        else
        {
            // ramp command with parms
            if(rampTime < 0)
            {
                cmd = "terminateramp";
                parms = "#level=" + Integer.toString(level);
            }
            else
            {
                cmd = "ramp";
                parms = Integer.toString(level) + " " + Integer.toString(rampTime);
            }
        }
        
        // send event
        EventBus.broadcastEntry(true, this.owner.getShortName(), cmd, settings, parms, source, context);
    }
    
    // listeners
    public final void addListener(EventHandler listener)
    {
        // Null and duplicate listeners are ignored, so each listener appears once.
        if(listener == null || this.listeners.contains(listener))
            return;
        this.listeners.addElement(listener);
    }
    
    public final void removeListener(EventHandler listener)
    {
        if(listener == null)
            return;
        while(this.listeners.contains(listener))
            this.listeners.removeElement(listener);
    }
    
    /**
     * Calls each listener in registration order on the calling thread, passing this group and the
     * new level.
     */
    public final void notifyListeners(int oldLevel, int newLevel, CommandContext2 context)
    {
        Enumeration e = this.listeners.elements();
        while(e.hasMoreElements())
        {
            EventHandler listener = (EventHandler)e.nextElement();
            listener.onEvent(this, newLevel, context);
        }
    }
    
    @Override
    public final void onReset()
    {
        // Logs both the state name and the current level at level 3 under event 701.
        Log.logEvent(3, 701, this.settings, "state=" + getStateName());
        Log.logEvent(3, 701, this.settings, "level=" + Integer.toString(getValue()));
    }
    
    public final void setProtected(boolean value)
    {
        this.protectedFlag.value = value;
    }
    
    public final boolean isProtected()
    {
        return this.protectedFlag.value;
    }

    /**
     * Registers the parameters and exposed methods, then sets the numeric name. Under legacy
     * addressing with an active target, it also sets an alias of network name, dot, address; group
     * 12 becomes "<network>.12".
     */
    public Group2(int groupAddress, ApplicationHandler2 target)
    {
        super(groupAddress, target);
        
        // protection flag
        parameters.addParameter(this.protectedFlag);
        
        // current level as a parameter
        levelParam = new IntegerParameter("Level", "The current level of this group", 
            2, 3, new ParameterMethod(){
            public final void start() throws ParameterException
            {
                // Reading Level refreshes the value from the live level first.
                levelParam.value = getValue();
            }
            public final void stop() throws ParameterException
            {
                // Writing Level ramps to the new value in time 0, unforced and with no context. It
                // is therefore refused unless the group is in state 3.
                Group2.this.rampTo(Group2.this.levelParam.value, 0, false, null);
            }
        },
        0, 0, 255);
        parameters.addParameter(this.levelParam);    
        
        // stored ramp time
        rampTimeParam = new IntegerParameter("RampTime", "The stored ramp time for this group - only impacts CI command",
        	2,
        	3,
        	null,
        	0,
        	0,
        	Integer.MAX_VALUE
        );
        parameters.addParameter(this.rampTimeParam);
        
        // units list
        unitsParam = new StringParameter("Units", "List of unit that this group is used by.", 
            2, 8, new ParameterMethod()
            {
                public final void start()
                {
                    unitsParam.value = getUnitList();
                }
            }, "");
        parameters.addParameter(unitsParam);
        
        // type string
        typeParam = new StringParameter("Type", "Returns either group or area if this is an area", 
            2, 8, new ParameterMethod()
            {
                public final void start()
                {
                    typeParam.value = (isArea) ? "area" : "group";
                }
            }, "");
        parameters.addParameter(typeParam);    
        
        // turn channel off
        offCommand = new ExposedMethod("Off", "Turn off this group (set level to zero)",
            3, new ParameterMethod()
            {
                public final ValueHolder invoke(StringTokenizer args, UnravelCheckListener printer)
                {
                    CommandContext2 context = null;
                    if(printer != null)
                        context = printer.owner;
                    
                    // The context is the printer's owner when there is a printer; force comes from
                    // the remaining tokens.
                    return new ValueHolder(turnOff(context, AddressResolver.isForceToken(args)));
                }
            });
        methods.register(offCommand);
        
        // turn channel on
        onCommand = new ExposedMethod("On", "Turn on this group (set level to maximum)",
                3, new ParameterMethod()
                {
                    public final ValueHolder invoke(StringTokenizer args, UnravelCheckListener printer)
                    {
                        CommandContext2 context = null;
                        if(printer != null)
                            context = printer.owner;
                        
                        return new ValueHolder(turnOn(context, AddressResolver.isForceToken(args)));
                    }
                });
            methods.register(onCommand);     
        
        // ramp channel
        rampCommand = new ExposedMethod("Ramp", "Ramp this group to the specified level in the specified time",
                3, new ParameterMethod()
                {
                    public final ValueHolder invoke(StringTokenizer args, UnravelCheckListener printer) throws MethodException
                    {
                        CommandContext2 context = null;
                        if(printer != null)
                            context = printer.owner;
                        
                        try
                        {
                            // Tokens are read in order: level, ramp time, then force. A
                            // NumberFormatException becomes a MethodParameterException.
                            int level = AddressResolver.nextLevel(args);
                            int rampTime = AddressResolver.parseTime(args, true);
                            boolean force = AddressResolver.isForceToken(args);
                            return new ValueHolder(rampTo(level, rampTime, force, context));
                        }
                        catch(NumberFormatException e)
                        {
                            throw new MethodParameterException("Bad parameter to Ramp");
                        }
                    }
                });
            methods.register(rampCommand);   
        
        // terminate ramp
        terminateRampCommand = new ExposedMethod("TerminateRamp", "Send a ramp terminate command for this group",
            3, new ParameterMethod()
            {
                public final ValueHolder invoke(StringTokenizer args, UnravelCheckListener printer)
                {
                    CommandContext2 context = null;
                    if(printer != null)
                        context = printer.owner;
                    
                    return new ValueHolder(terminateRamp(context, AddressResolver.isForceToken(args)));
                }
            });
        methods.register(terminateRampCommand);  
        
        // protect channel
        protectCommand = new ExposedMethod("Protect", "Protect this group from allon/alloff commands",
            3, new ParameterMethod()
            {
                public final ValueHolder invoke(StringTokenizer args, UnravelCheckListener printer) throws MethodException
                {
            		// Protect and UnProtect only set the flag and report true.
            		protectedFlag.value = true;
            		return new ValueHolder(true);
                }
            });
            methods.register(protectCommand);
            
        // unprotect channel
        unprotectCommand = new ExposedMethod("UnProtect", "Unprotect this group from allon/alloff commands",
            3, new ParameterMethod()
            {
                public final ValueHolder invoke(StringTokenizer args, UnravelCheckListener printer) throws MethodException
                {
                	protectedFlag.value = false;
                	return new ValueHolder(true);
                }
            });
            methods.register(unprotectCommand);      
        
        // set a default alias for this group
        this.settings.setNumericName(groupAddress, target, false);
        // The alias replaces the numeric name only under legacy addressing with an active target.
        if(TagNode.isLegacyAddressing() && target.isActive())
            this.settings.alias = target.network.name + "." + Integer.toString(groupAddress);
        
        // model change events
        this.modelChangeEvents = target.network.
        getProjectSetting("application.model-change-events", "yes").equalsIgnoreCase("yes");
    }
    
	/**
	 * Joins unit addresses with commas: units 3 and 10 give "3,10", one unit 3 gives "3", and no
	 * units give "".
	 */
	public final String getUnitList()
	{
        Enumeration e = this.units.elements();
        String unitString = "";
        while(e.hasMoreElements())
        {
            CBusUnit unit = (CBusUnit) e.nextElement();
            unitString += Integer.toString(unit.address) + ",";
        }
        if(unitString.length() > 1)
            unitString = unitString.substring(0, unitString.length() - 1); // trim trailing ","
        return unitString;
	}
	
	public final int getRampTime()
	{
		return this.rampTimeParam.value;
	}
	
    public final void setRampTime(int value)
    {
    	this.rampTimeParam.value = value;
    }    
}

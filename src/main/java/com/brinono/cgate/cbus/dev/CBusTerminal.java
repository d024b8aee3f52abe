/*
 * Represents one output terminal of a unit, whose level follows the statuses of up to 16 groups.
 * recalculateLevel combines the statuses of the assigned groups, taking the highest or the lowest
 * depending on logicGreater. It maps that result through the owning unit with the ramp value.
 * apply then passes the terminal index to the unit and logs any power change. The parameters
 * expose level, power, load, groups, logic and name, and reading Level triggers a fresh
 * recalculation.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusUnit;

import unnamed.CBusObject2;
import unnamed.IntegerParameter;
import unnamed.Log;
import unnamed.LongParameter;
import unnamed.ParameterMethod;
import unnamed.StringParameter;

public class CBusTerminal extends CBusObject2
{

    /**
     * This constructor leaves unit null and every group slot 0 rather than 255, so unit and groups
     * must be set before getLevel, setLevel or apply is used.
     */
    public CBusTerminal()
    {
        ramp = 0;
        groups = new int[16];
        power = 0L;
        lastPower = 0L;
        levelParam = new IntegerParameter("Level", "The output level of this terminal", 2, 8, new ParameterMethod() {
					@Override
					public final void start() {
            			levelParam.value = getLevel();						
					}
        }, 0, 0, Integer.MAX_VALUE);
        parameters.addParameter(levelParam);
        powerParam = new LongParameter("Power", "The power output level of this terminal", 2, 8, new ParameterMethod() {
					@Override
					public final void start() {
						powerParam.value = power;						
					}
        }, 0L, 0L, Long.MAX_VALUE);
        parameters.addParameter(powerParam);
        // Load is the only writable numeric parameter; stop routes the value through
        // setTerminalLoad, which stores it and calls apply.
        loadParam = new LongParameter("Load", "The power rating of the load connected to this terminal", 2, 3, new ParameterMethod() {
					@Override
					public final void start() {
						loadParam.value = load;
					}

					@Override
					public final void stop() {
						setTerminalLoad(CBusTerminal.this, loadParam.value);						
					}
        }, 0L, 0L, Long.MAX_VALUE);
        parameters.addParameter(loadParam);
        groupsParam = new StringParameter("Groups", "List of groups used by this terminal", 2, 8, new ParameterMethod() {
					@Override
					public final void start() {
                        groupsParam.value = getGroupList();						
					}
        }, "");
        parameters.addParameter(groupsParam);
        // Shows "greater" when logicGreater is set and "lesser" otherwise; no stop is given, so
        // the logic is not changed through this parameter.
        logicParam = new StringParameter("Logic", "Logic setting for this terminal", 2, 8, new ParameterMethod() {
					@Override
					public final void start() {
						logicParam.value = logicGreater ? "greater" : "lesser";
					}
        }, "");
        parameters.addParameter(logicParam);        
        nameParam = new StringParameter("Name", "Name of this terminal", 2, 3, new ParameterMethod() {
					@Override
					public final void start() {
						nameParam.value = name;
					}
					@Override
					public final void stop() {
						name = nameParam.value;
					}
        }, "");
        parameters.addParameter(nameParam);
    }

    public CBusTerminal(CBusUnit cbusunit, int i)
    {
        ramp = 0;
        groups = new int[16];
        power = 0L;
        lastPower = 0L;
        levelParam = new IntegerParameter("Level", "The output level of this terminal", 2, 8, new ParameterMethod() {
					@Override
					public final void start() {
            			levelParam.value = getLevel();						
					}
        }, 0, 0, Integer.MAX_VALUE);
        parameters.addParameter(levelParam);
        powerParam = new LongParameter("Power", "The power output level of this terminal", 2, 8, new ParameterMethod() {
					@Override
					public final void start() {
						powerParam.value = power;						
					}
        }, 0L, 0L, Long.MAX_VALUE);
        parameters.addParameter(powerParam);
        loadParam = new LongParameter("Load", "The power rating of the load connected to this terminal", 2, 3, new ParameterMethod() {
					@Override
					public final void start() {
						loadParam.value = load;
					}

					@Override
					public final void stop() {
						setTerminalLoad(CBusTerminal.this, loadParam.value);						
					}
        }, 0L, 0L, Long.MAX_VALUE);
        parameters.addParameter(loadParam);
        groupsParam = new StringParameter("Groups", "List of groups used by this terminal", 2, 8, new ParameterMethod() {
					@Override
					public final void start() {
                        groupsParam.value = getGroupList();						
					}
        }, "");
        parameters.addParameter(groupsParam);
        logicParam = new StringParameter("Logic", "Logic setting for this terminal", 2, 8, new ParameterMethod() {
					@Override
					public final void start() {
						logicParam.value = logicGreater ? "greater" : "lesser";
					}
        }, "");
        parameters.addParameter(logicParam);        
        nameParam = new StringParameter("Name", "Name of this terminal", 2, 3, new ParameterMethod() {
					@Override
					public final void start() {
						nameParam.value = name;
					}
					@Override
					public final void stop() {
						name = nameParam.value;
					}
        }, "");
        parameters.addParameter(nameParam);
        unit = cbusunit;
        unitIndex = i;
        settings.setUnit(unitIndex + 1, cbusunit, true);
        // 255 marks an empty slot, so a new terminal starts with no groups; recalculateLevel and
        // getGroupList skip such slots.
        for(int j = 0; j < 16; j++)
            groups[j] = 255;

    }

    public int getLevel()
    {
        // Recomputes from the group statuses on every call, so reading the level also calls apply.
        recalculateLevel();
        return level;
    }

    public void setLevel(int i)
    {
        // Same mapping as setLevelDirect, but not synchronized.
        level = unit.getParamValue(i, ramp);
        apply();
    }

    public synchronized void recalculateLevel()
    {
        // The start value is the neutral end of the range, so any real status can replace it. With
        // statuses 100 and 40, greater logic gives 100 and lesser logic gives 40; with no usable
        // group the value stays 0 or 255 before mapping.
        int i = logicGreater ? 0 : 255;
        for(int j = 0; j < 16; j++)
        {
            if(groups[j] == 255)
                continue;
            int k = unit.getStatus(groups[j]);
            // A status of -1 is skipped, so groups without a known status never decide the level.
            if(k != -1 && (logicGreater ? k > i : k < i))
                i = k;
        }

        level = unit.getParamValue(i, ramp);
        apply();
    }

    public void apply()
    {
        unit.setStatus(unitIndex);
        // Logs only when power differs from the last logged value, then records it, so each change
        // is logged once.
        if(power != lastPower)
        {
            Log.logEvent(6, 720, settings, (new StringBuilder("power=")).append(Long.toString(power)).toString());
            lastPower = power;
        }
    }

    public final synchronized void setLevelDirect(int i)
    {
        level = unit.getParamValue(i, ramp);
        apply();
    }

    private synchronized void setLoad(long l)
    {
        load = l;
        apply();
    }

    public final long getPower()
    {
        return power;
    }

    /**
     * Does nothing in this class.
     */
    public void notifyLevel(int i)
    {
    }

    /**
     * Always -1 in this class.
     */
    public int getChannel()
    {
        return -1;
    }

    public String getGroupList()
    {
        String s = "";
        for(int i = 0; i < 16; i++)
            if(groups[i] != 255)
                s = (new StringBuilder(String.valueOf(s))).append(Integer.toString(groups[i])).append(",").toString();

        // Strips the trailing comma: slots holding 3 and 10 give "3,10", and no groups give "".
        if(s.length() > 1)
            return s.substring(0, s.length() - 1);
        else
            return s;
    }

    @Override
    public final void onReset()
    {
        // Logs the cached level and power without recalculating them.
        Log.logEvent(3, 701, settings, (new StringBuilder("level=")).append(Integer.toString(level)).toString());
        Log.logEvent(3, 701, settings, (new StringBuilder("power=")).append(Long.toString(power)).toString());
    }

    public int level;
    public int ramp;
    public int groups[];
    public boolean logicGreater;
    public int extra;
    public long load;
    public long power;
    public long lastPower;
    public CBusUnit unit;
    public int unitIndex;
    public String name;
    public String tag;
    public String label;
    public IntegerParameter levelParam;
    public LongParameter powerParam;
    public LongParameter loadParam;
    public StringParameter groupsParam;
    public StringParameter logicParam;
    public StringParameter nameParam;

    /**
     * Lets the Load parameter's stop reach the private setLoad, which also calls apply.
     */
    public static void setTerminalLoad(CBusTerminal cbusterminal, long l) {
        cbusterminal.setLoad(l);
    }
}

/*
 * Holds one numbered period of an air-conditioning schedule: active days, start time, level, plant
 * mode and flags. Each plain field holds the stored value, and each parameter's start() copies its
 * field into the parameter value, so the parameters report current state on demand. The
 * constructor registers all nine parameters and names the object by its period number under the
 * parent schedule.
 */
package com.brinono.cgate.cbus.app.aircon;

import unnamed.BooleanParameter;
import unnamed.CBusObject2;
import unnamed.IntegerParameter;
import unnamed.ParameterMethod;
import unnamed.StringParameter;

public class AirconPeriod extends CBusObject2
{
	public static int	startTimeMin		= 0x0000;
	public static int	startTimeMax		= 0xFFFF;
	/**
	 * Defaults to the top of the range, 0xFFFF.
	 */
	public static int	startTimeDefault	= 0xFFFF;
	
	public static int	scheduleFormatMax		= 7;
	public static int	scheduleFormatMin		= 0;

	
	public static int	dayCount		= 7;

	
	
	/**
	 * One flag per day, indices 0 to 6; getActiveDays reports the indices that are true.
	 */
	public boolean[]	days				= new boolean[dayCount];
	
	public int			scheduleFormat		= 0;
	public int			startTime			= startTimeDefault;
	public int			setLevel			= 0;
	public int			plantMode			= 0;
	public boolean		useRawLevel			= false;
	public boolean		setbackEnabled		= false;
	public boolean		guardEnabled		= false;
	public boolean		useAuxiliary		= false;

	
	
	// Infrastructure
	public StringParameter	zonesActive	= new StringParameter("ZonesActive", "List of zones applicable to this schedule entry",  2, 8, new ParameterMethod()
	{
		@Override
		public final void start()
		{
			AirconPeriod.this.zonesActive.value = AirconPeriod.this.getActiveDays();
		}
	}, "");

	
	
	/**
	 * Schedule format is limited to 0..7; start() returns the stored field rather than a
	 * recomputed value.
	 */
	public IntegerParameter	scheduleFormatParam = new IntegerParameter("ScheduleFormat", "Schedule period format", 2, 8, new ParameterMethod()
	{
		@Override
		public final void start()
		{
			AirconPeriod.this.scheduleFormatParam.value = AirconPeriod.this.scheduleFormat;
		}
	}, 0, scheduleFormatMin, scheduleFormatMax);

	public IntegerParameter	startTimeParam = new IntegerParameter("StartTime", "Starting Time in minutes since Sunday 12:00am", 2, 8, new ParameterMethod()
	{
		@Override
		public final void start()
		{
			AirconPeriod.this.startTimeParam.value = AirconPeriod.this.startTime;
		}
	}, 0, startTimeMin, startTimeMax);

	/**
	 * Bounded by the application's raw level range rather than by a period-specific one.
	 */
	public IntegerParameter	setLevelParam = new IntegerParameter("SetLevel", "Set Operating Level", 2, 8, new ParameterMethod()
	{
		@Override
		public final void start()
		{
			AirconPeriod.this.setLevelParam.value = AirconPeriod.this.setLevel;
		}
	}, 0, CBusAirConditioningApplication.minLevelRaw, CBusAirConditioningApplication.maxLevelRaw);

	/**
	 * Plant mode is bounded by the application's bit index range.
	 */
	public IntegerParameter	plantModeParam = new IntegerParameter("PlantMode", "Mode of Operation", 2, 8, new ParameterMethod()
	{
		@Override
		public final void start()
		{
			AirconPeriod.this.plantModeParam.value = AirconPeriod.this.plantMode;
		}
	}, 0, CBusAirConditioningApplication.minBitIndex, CBusAirConditioningApplication.maxBitIndex);

	public BooleanParameter	useRawLevelParam = new BooleanParameter("UseRawLevel", "Level is a raw value", 2, 8, new ParameterMethod()
	{
		@Override
		public final void start()
		{
			AirconPeriod.this.useRawLevelParam.value = AirconPeriod.this.useRawLevel;
		}
	}, false);
	
	public BooleanParameter	setbackEnabledParam = new BooleanParameter("SetbackEnabled", "Setback Level is enabled", 2, 8, new ParameterMethod()
	{
		@Override
		public final void start()
		{
			AirconPeriod.this.setbackEnabledParam.value = AirconPeriod.this.setbackEnabled;
		}
	}, false);
	
	public BooleanParameter	guardEnabledParam = new BooleanParameter("GuardEnabled", "Guard Levels are enabled", 2, 8, new ParameterMethod()
	{
		@Override
		public final void start()
		{
			AirconPeriod.this.guardEnabledParam.value = AirconPeriod.this.guardEnabled;
		}
	}, false);
	
	public BooleanParameter	useAuxiliaryParam = new BooleanParameter("UseAuxiliary", "Auxiliary Level used", 2, 8, new ParameterMethod()
	{
		@Override
		public final void start()
		{
			AirconPeriod.this.useAuxiliaryParam.value = AirconPeriod.this.useAuxiliary;
		}
	}, false);
	
	
	public AirconPeriod(int period, AirconSchedule elder)
	{
		super();
		
		parameters.addParameter(zonesActive);

		parameters.addParameter(scheduleFormatParam);

		parameters.addParameter(startTimeParam);

		parameters.addParameter(setLevelParam);

		parameters.addParameter(plantModeParam);

		parameters.addParameter(useRawLevelParam);

		parameters.addParameter(setbackEnabledParam);

		parameters.addParameter(guardEnabledParam);

		parameters.addParameter(useAuxiliaryParam);

		// The period number becomes this object's name beneath the schedule that was passed in.
		settings.setNumericName(period, elder, false);
	}

	/**
	 * Joins the indices of true days with commas. For example, days 1 and 5 set give "1,5", and no
	 * active days give the empty string.
	 */
	public final String getActiveDays()
	{
		String result = "";
			
		for(int i=0; i<dayCount; i++)
		{
			if (days[i])
			{
				String slot = Integer.toString(i) + ",";
				result += slot;
			}
		}
			
		if (result.length() > 1)
			return result.substring(0, result.length()-1);
		else
			return result;
	}
}

/*
 * Holds up to 256 numbered periods of one air-conditioning schedule, created on demand as
 * addresses resolve to them. resolveAddress accepts a single period number or "*", and
 * getPeriodList backs the Periods parameter with the numbers currently in use.
 */
package com.brinono.cgate.cbus.app.aircon;

import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;

import java.util.StringTokenizer;

import unnamed.AddressResolver;
import unnamed.CBusObject2;
import unnamed.ParsedArgs;
import unnamed.ParameterMethod;
import unnamed.StringParameter;

public class AirconSchedule extends CBusObject2
{
	public static int	periodMax		= 255;
	public static int	periodMin		= 0;
	
	
	public static int	dayMax			= 7;
	public static int	dayMin			= 1;

	public static int	periodLimit		= 255;
	public static int	unusedCount;
	/**
	 * 255 + 1 = 256 slots, indices 0 to 255.
	 */
	public static int	periodCount		= periodLimit+1;

	
	public AirconPeriod[]		periods			= new AirconPeriod[periodCount];

	
	public StringParameter			periodList = new StringParameter("Periods", "List of periods in this schedule",  2, 8, new ParameterMethod()
	{
		@Override
		public final void start()
		{
			AirconSchedule.this.periodList.value = AirconSchedule.this.getPeriodList();
		}
	}, "");
	
	
	
	public AirconSchedule(String name, AirconWard elder)
	{
		super();
		
		parameters.addParameter(periodList);
		
		// Named by its string name beneath the parent ward.
		settings.setNameWithParent(name, elder, false);
	}

	
	
	//---- Aux Methods

	public final String getPeriodList()
	{
		// Same pattern as the other list builders; for example, periods 0 and 2 give "0,2".
		String result = "";
			
		for(int i=0; i<periodCount; i++)
		{
			if (periods[i] != null)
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


	public final void resolveAddress(String child, StringTokenizer i, ParsedArgs result, boolean wildCard) throws AddressParseException
	{
		int period	= 0;

		String remainder = null;
		// Only one address part is accepted here; any further token makes the address invalid.
		if(i.hasMoreTokens())
			remainder = i.nextToken();
		
		if(remainder != null)
			throw new AddressSyntaxException("Invalid air-conditioning schedule variable address");

		// "*" lists existing periods and, when wildCard is set, also fills every empty slot, so a
		// single call can create all 256.
		if(child.equals("*"))
		{
			for(period=0; period<periodCount; period++)
			{
				if(periods[period] != null)
					result.add(periods[period]);
				else if(wildCard == true)
				{
					AirconPeriod newPeriod = new AirconPeriod(period, this);
					periods[period] = newPeriod;
					result.add(newPeriod);
				}
			}
		}
		else
		{
			try
			{
				period = AddressResolver.parseNumberInRange(child, 0, periodCount-1);
			}
			catch(NumberFormatException e)
			{
				throw new AddressSyntaxException("Invalid air-conditioning period address");
			}

			// A specific number creates its period when missing, whether or not wildCard is set.
			if(periods[period] != null)
				result.add(periods[period]);
			else
			{
				AirconPeriod newPeriod = new AirconPeriod(period, this);
				periods[period] = newPeriod;
				result.add(newPeriod);
			}
		}
	}
}

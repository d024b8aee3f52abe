package unnamed;

import com.brinono.cgate.sys.expose.ParameterException;
import com.brinono.cgate.sys.expose.ParameterFormatException;
import com.brinono.cgate.sys.expose.ParameterOutOfRangeException;

/**
 * A long value parameter with a valid range
 */
public final class LongParameter extends Parameter
{
	// members
	public long value;         
	public long minValue = Long.MIN_VALUE;
	public long maxValue = Long.MAX_VALUE;
	
	// constructor
	public LongParameter(String name, String help, int readLevel, int writeLevel, ParameterMethod handler, long value, long minValue, long maxValue)
	{
		// base constructor
		super(name, help, readLevel, writeLevel, handler);

		// initialise the value, min and max
		this.value = value;
		// Both bounds are inclusive.
		this.minValue = minValue;
		this.maxValue = maxValue;
	}	
	
	// set the value
	@Override
	public final void setValue(String value, int readLevel) throws ParameterException
	{
		// check write access level
		this.checkWriteAccess(readLevel);
		
		// attempt to parse the long value
		long longValue = 0;
		// The value is assigned only after the parse and the range check pass, so a rejected input
		// leaves the old value in place.
		try
		{
		    longValue = Long.parseLong(value);
			if(longValue < this.minValue || longValue > this.maxValue)
			{
				// Not a NumberFormatException, so it passes the catch below and reaches the
				// caller.
				throw new ParameterOutOfRangeException("Long value outside of valid range");
			}
		}
		catch(NumberFormatException e)
		{
			throw new ParameterFormatException("Can not parse String value to long");
		}
		
		// set the long value
		this.value = longValue;
		
		// inform handler
		if(this.handler != null)
			this.handler.stop();
	}
	
	// get the value as a String
	@Override
	public final String getValue(int readLevel) throws ParameterException
	{
		// check access level
		this.checkReadAccess(readLevel);

		// allow handler to update
		if(this.handler != null)
		{
		    // Lets the handler refresh the value before it is formatted.
		    this.handler.start();
		}
		
		// return the value as a String
		return Long.toString(this.value);
	}

}

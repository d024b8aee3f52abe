/*
 * Holds a boolean setting that is read and written as text under access checks, stored as true or
 * false and always reported as "yes" or "no".
 */
package unnamed;

import com.brinono.cgate.sys.expose.ParameterException;
import com.brinono.cgate.sys.expose.ParameterOutOfRangeException;

public final class BooleanParameter extends Parameter
{
	public boolean value;
	
	
	public BooleanParameter(String n, String d, int r, int w, ParameterMethod h, boolean value)
	{
		super(n,d,r,w,h);
		this.value = value;
	}

	@Override
	public final void setValue(String newValue, int accessLevel) throws ParameterException
	{
		checkWriteAccess(accessLevel);
		// Matching ignores case, so "TRUE" and "Yes" both store true; any other text, including
		// the empty string, throws and leaves value unchanged.
		if(newValue.equalsIgnoreCase("yes") || newValue.equalsIgnoreCase("true"))
			value = true;
		else if(newValue.equalsIgnoreCase("no") || newValue.equalsIgnoreCase("false"))
			value = false;
		else
			throw new ParameterOutOfRangeException("Boolean value does not parse to true or false");
		
		// The handler, if any, is told through stop() only after a value was parsed and stored.
		if(handler != null)
			handler.stop();
	}
	
	@Override
	public final String getValue(int accessLevel) throws ParameterException
	{
		checkReadAccess(accessLevel);

		if(handler != null)
			handler.start();
		
		if(value)
			return "yes";
		else
			return "no";
	}
}

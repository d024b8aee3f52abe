package unnamed;

import com.brinono.cgate.sys.expose.AccessControlSecurityException;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodSecurityException;

import java.util.StringTokenizer;

/**
 * A named method guarded by an access level, whose calls are passed to handler.
 */
public final class ExposedMethod
{


	/** Name of this method used for identification on request. */
	public String name;
	
	/** Method description. how it works etc*/
	public String description;

	/** Access level protection */
	public AccessLevel accessor = new AccessLevel();
	
	/** Parameter method handler. When invoked requests are passed to this object */
	public ParameterMethod handler;

	public final String getDescription()
	{
		return description;
	}

	public ExposedMethod()
	{
	}
	
	private ExposedMethod(String n, String d)
	{
		name = n;
		description = d;
	}
	
	private void setName(String n)
	{
		name = n;
	}
	
	
	public final String getName()
	{
		return name;
	}
	
	
	public ExposedMethod(String n, String d, int accessLevel, ParameterMethod h)
	{
		name = n;
		description = d;
		accessor.level = accessLevel;
		handler = h;
	}
	
	/**
	 * @throws MethodSecurityException
	 */
	private void checkAccess(int accessLevel) throws MethodSecurityException
	{
		try
		{
			accessor.requireLevel(accessLevel);
		}
		catch(AccessControlSecurityException x)
		{
			// The access-control failure is replaced by a MethodSecurityException with a fixed
			// message.
			throw new MethodSecurityException("Insufficient access level to run method");
		}
	}


	/**
	 * Default invoking method that does not provider and output connecion.
	 * @throws MethodException
	 */
	private ValueHolder invokeDefault(int accessLevel, StringTokenizer toks) throws MethodException
	{
		// The handler receives null as its output printer.
		return invoke(accessLevel, toks, null);
	}


	/**
	 * @throws MethodException
	 */
	public final ValueHolder invoke(int accessLevel, StringTokenizer toks, UnravelCheckListener out) throws MethodException
	{
		// Access is checked only when a handler is set; without one every call fails with "Method
		// not exposed", whatever the level.
		if(handler != null)
		{
			checkAccess(accessLevel);
			return handler.invoke(toks, out);
		}
		else
			throw new MethodException("Method not exposed");
	}
}

/*
 * Default handler. A subclass overrides only the hooks it needs, and a handler whose invoke is not
 * overridden makes every call to its exposed method fail with MethodException.
 */
package unnamed;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.ParameterException;

import java.util.StringTokenizer;

/**
 * Handler behind a Parameter or an ExposedMethod. A parameter calls start before its value is
 * read and stop after a new value is set; an exposed method calls invoke. Each does nothing
 * unless a subclass overrides it.
 */
public class ParameterMethod
{
	public void start() throws ParameterException
	{
	}

	public void stop() throws ParameterException
	{
	}

	public ValueHolder invoke(StringTokenizer arguments, UnravelCheckListener out) throws MethodException
	{
		throw new MethodException("Method not implemented");
	}
}

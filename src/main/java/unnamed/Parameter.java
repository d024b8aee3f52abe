/*
 * Base type for object parameters. Subclasses supply getValue and setValue, each given the
 * caller's credential. The final access checks compare that credential with the level stored in
 * readAccess or writeAccess. The no-argument constructor leaves name, description and handler null
 * and keeps the freshly built AccessLevel objects unchanged.
 */
package unnamed;

import com.brinono.cgate.sys.expose.ParameterException;
import com.brinono.cgate.sys.expose.ParameterSecurityException;

/**
 * A named value of an object, kept in a ParameterTable and guarded by a read and a write access
 * level. The optional handler is started before a read and stopped after a write.
 */
public abstract class Parameter
{
	public String name;

	public String description;

	public ParameterMethod handler;

	public AccessLevel readAccess = new AccessLevel();

	public AccessLevel writeAccess = new AccessLevel();

	public Parameter()
	{
	}

	public Parameter(String n, String d, int readLevel, int writeLevel, ParameterMethod h)
	{
		name = n;
		description = d;
		// Each instance builds its own AccessLevel objects in its field initializers, so setting
		// their levels here changes no other parameter.
		readAccess.level = readLevel;
		writeAccess.level = writeLevel;
		handler = h;
	}

	/** Throws unless credential is at least the read level. */
	public final void checkReadAccess(int credential) throws ParameterSecurityException
	{
		// Both checks go through AccessLevel.meetsLevel and signal a failure only by throwing
		// ParameterSecurityException, so a caller must let the exception propagate to deny access.
		if (!readAccess.meetsLevel(credential))
			throw new ParameterSecurityException("Insufficient access level to read parameter");
	}

	/** Throws unless credential is at least the write level. */
	public final void checkWriteAccess(int credential) throws ParameterSecurityException
	{
		if (!writeAccess.meetsLevel(credential))
			throw new ParameterSecurityException("Insufficient access level to write parameter");
	}

	public abstract String getValue(int credential) throws ParameterException;

	public abstract void setValue(String value, int credential) throws ParameterException;
}

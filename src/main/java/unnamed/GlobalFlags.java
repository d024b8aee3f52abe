package unnamed;

/**
 *  This class is for defining global flags for use within the application.
 */
public final class GlobalFlags
{
	/** Global flag. */
	public static boolean enabled;
}

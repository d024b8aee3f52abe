/*
 * Holds two private flag methods that always return false; because they are private, only code
 * inside this class can reach them.
 */
package unnamed;

/** Contains miscellaneous feature disable functions
 */
public final class DisabledFeatures
{
	//-------------------------------------------------------------------------
	//------------------------ disabled feature methods -----------------------
	/** Method to disable a feature or option in the code.
	 * @return false
	 */
	private static boolean isFeatureOff()
	{
		return false;
	}
	/** Get the setting of an option that is yet to be determined
	 * @return false
	 */
	private static boolean isOptionOff()
	{
		return false;
	}


}

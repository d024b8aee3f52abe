package unnamed;

/**
 * Utility class for String operations
 */
public final class Strings
{
/**
 * Determines if a String is not empty. Treats null Strings the same as empty.
 */
public static boolean isNotEmpty(String input)
{
	// Null and "" both count as empty.
	if (input == null || input.length() < 1)
	{
			return false;
	}
	
	return true;
}
}

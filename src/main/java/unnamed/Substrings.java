package unnamed;

/**
 * Utility class for String operations
 */
public final class Substrings
{
	public static String safeSubstring(String input, int start, int end)
	{
		// end is capped at length minus one. For "abcd" with end 10, the result stops before index
		// 3.
		return input.substring(start, Math.min(end, input.length() - 1));
	}
}

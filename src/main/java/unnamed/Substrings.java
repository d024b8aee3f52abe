package unnamed;

/**
 * Utility class for String operations
 */
public final class Substrings
{
	public static String safeSubstring(String input, int start, int end)
	{
		// end is capped at the length. For "abcd" with end 10, the result runs to the end.
		return input.substring(start, Math.min(end, input.length()));
	}
}

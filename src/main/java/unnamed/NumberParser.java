/*
 * Turns text into an int through one static method, letting a prefix in the text override the
 * radix the caller asked for.
 */
package unnamed;

/** Parses an int from text as NumericParam.parse does. */
public final class NumberParser
{
	/**
	 * Null text yields defaultValue. The prefixes 0b, 0x and $ (in any case) override radix, so
	 * "0x1f" and "$1F" give 31. Malformed text throws NumberFormatException.
	 */
	public static int parseNumber(String text, int radix, int defaultValue) throws NumberFormatException
	{
		int start = 0;
		if (text == null)
			return defaultValue;
		// Lower-casing first makes the prefix checks ignore case and lets hex digits parse in
		// either case.
		text = text.toLowerCase();
		if (text.startsWith("0b"))
		{	radix = 2;
			start = 2;
		} else if (text.startsWith("0x"))
		{	radix = 16;
			start = 2;
		} else if (text.startsWith("$"))
		{	radix = 16;
			start = 1;
		}
		// A sign or space before a prefix defeats it: "-0x1f" reaches parseInt whole with the
		// caller's radix and throws. A bare "0x" leaves an empty string, which also throws.
		return Integer.parseInt(text.substring(start), radix);
	}
}

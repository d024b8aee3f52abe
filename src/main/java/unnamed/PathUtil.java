/*
 * Swaps one segment of a slash-separated path. The segment replaced is the first non-empty one,
 * or, when that segment is "p" in any case, the segment after it, provided it equals segment
 * exactly.
 */
package unnamed;

final public class PathUtil 
{
	public static String replacePathSegment (String segment, String replacement, String text)
	{
		if (text == null || text.length() < 2) return text;
		String [] segments = text.split("/");
		int i;
		// Moves i past the empty segments that leading slashes produce.
		for (i = 0 ; i < segments.length && segments[i].length() == 0 ; i++) ;
		// At least two segments must follow the leading slashes, so "/x" is returned unchanged.
		if (i + 1 >= segments.length) return text;
		
		if (segments[i].equalsIgnoreCase("p"))
		{
			if (segments[i + 1].equals(segment))
				segments[i + 1] = replacement;
		}
		else if (segments[i].equals(segment))
			segments[i] = replacement;
		String result = null;
		// Rejoining starts from segments[0], so leading slashes survive: "/p/254/56" with 254
		// replaced by 1 gives "/p/1/56". Trailing slashes are lost because split drops trailing
		// empty strings.
		result = segments[0];
		for (int j = 1 ; j < segments.length ; j++)
			{
			  result = result + "/" + segments[j];
			};
		return result;
	};
};

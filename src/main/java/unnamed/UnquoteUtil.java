/*
 * Strips the outer double quotes from a trimmed string and then undoes three escapes. The string
 * changes only when it starts with a quote; otherwise it comes back trimmed and otherwise
 * untouched.
 */
package unnamed;

public final class UnquoteUtil {

    private static int lastQuoteIndex(String s) {
        // The loop stops before index 0, so a lone leading quote gives -1 rather than matching
        // itself.
        for (int i = s.length() - 1; i > 0; i--) {
            if (s.charAt(i) == '\"') {
                return i;
            }
        }
        return -1;
    }

    public static String unquote(String eventAddressBeforeUnquote) {

        if (eventAddressBeforeUnquote == null) {
            return null;
        }

        String resultantString = new String(eventAddressBeforeUnquote).trim();
        int firstIndex = resultantString.indexOf("\"");
        int secondIndex = lastQuoteIndex(resultantString);

        if (firstIndex == 0) {
            // Text after the last quote is kept: "ab"c (quoted ab followed by c) becomes abc. With
            // no closing quote, only the first character is dropped.
            if (secondIndex > 0) {
                resultantString = resultantString.substring(1, secondIndex) + resultantString.substring(secondIndex + 1, resultantString.length());
            } else {
                resultantString = resultantString.substring(1, resultantString.length());
            }

            // The replacements run in this order, each over the whole string: backslash-space
            // becomes space, backslash-quote becomes quote, and then a doubled backslash becomes
            // one.
            resultantString = resultantString.replaceAll("\\\\ ", " ");
            resultantString = resultantString.replaceAll("\\\\\"", "\"");
            resultantString = resultantString.replaceAll("\\\\\\\\", "\\\\");
        }

        return resultantString;
    }
}

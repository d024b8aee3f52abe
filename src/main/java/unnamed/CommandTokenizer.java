/*
 * Splits a trimmed command line into whitespace-separated tokens, returns null once they run out,
 * and treats lines starting with // or # as comments.
 */
package unnamed;

import java.util.StringTokenizer;

public final class CommandTokenizer {

    public String text;
    public StringTokenizer tokens;
    public int position;

    public CommandTokenizer(String commandLine) {
        super();
        text = commandLine.trim();
        tokens = new StringTokenizer(text);
    }

    public final String nextToken() {
        if (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            return token;
        }
        return null;
    }

    public final boolean isComment() {
        // Because the text was trimmed, an indented comment still counts.
        if (text.startsWith("//") || text.startsWith("#")) {
            return true;
        }
        return false;
    }
}

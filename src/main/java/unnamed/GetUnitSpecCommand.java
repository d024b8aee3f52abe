/*
 * Streams a named unit specification file to the client as XML, framed between responses 343 and
 * 344.
 */
package unnamed;

import java.io.InputStreamReader;
import java.io.Writer;
import java.util.StringTokenizer;

final public class GetUnitSpecCommand extends TokenCommand {
    { //data members
        description = "Get a Unit Specification file as XML";

        helpLines = new String[]{
                                 "syntax: PP GET_UNIT_SPEC <unitspec-file>",
                                 "Get the requested Unit Specification file as XML",
                                 "<unitspec-file> is the filename of the desired unit specification"};
    }

    /**
     * Always returns false. A null tokenizer or a missing file name gets 400. Any exception while
     * opening, reading or sending gets 408 with its message, which can arrive after 343 was
     * already sent.
     */
    @Override
    final public boolean execute(CommandContext ctx, StringTokenizer currentToken,
                                 CommandSession w) {

        boolean shutdown = false;
        Writer sw = null;

        if (currentToken == null) {
            w.sendResponse(400, null);
            return shutdown;
        }

        InputStreamReader reader = null;

        if (currentToken.hasMoreTokens()) { // unit spec file specified
            String fn = currentToken.nextToken();

            try {
                reader = UnitSpecs.openSpecReader(fn);
                sw = w.getStringWriter();
                w.sendResponse(343, "Begin XML Snippet");
                // Read the unit spec file and send it to the client.
                char[] buf = new char[10000];
                int count;
                // Copies the file in chunks of up to 10000 characters into the session's string
                // writer until read returns -1. flushStringWriter is called before the closing
                // response.
                while ((count = reader.read(buf, 0, 10000)) > 0) {
                    sw.write(buf, 0, count);
                }
                reader.close();
                w.flushStringWriter();
                w.sendResponse(344, "End XML Snippet");
            } catch (Exception e) {
                w.sendResponse(408, e.getMessage());
            }
        } else {
            w.sendResponse(400, null);
        }

        return shutdown;
    }
}

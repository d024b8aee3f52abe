/*
 * Wraps a parent session. Both response methods record the code and message text before handing
 * them to the superclass. Afterwards a caller can ask whether any response was an error and read
 * the last response sent.
 */
package unnamed;

/**
 * A session that passes its responses on to a parent session (none drops them) and records
 * whether any of them was an error. RunScript uses one per script line.
 */
public final class ResponseCollector extends CommandSession {
    public boolean error = false;

    public String lastResponse;

    public ResponseCollector(final CommandSession out) {
        super(out);
    }

    @Override
    public synchronized void sendResponse(int code, String message) {
        // The recorded text is the code, followed by a space and the message when there is one:
        // 408 with "x" is stored as "408 x", and 200 with null as "200".
        recordResponse(code + (message == null ? "" : " " + message));
        super.sendResponse(code, message);
    }

    @Override
    public synchronized void sendResponseFor(int code, TagNode item, String message) {
        recordResponse(code + (message == null ? "" : " " + message));
        super.sendResponseFor(code, item, message);
    }

    /**
     * error is sticky: any response starting with "4" or "5" sets it, and later responses never
     * clear it.
     */
    private void recordResponse(final String reponse) {
        // Only the first digit of the code matters, so 425 sets error while 225 leaves it
        // unchanged.
        error |= (reponse.startsWith("4") | reponse.startsWith("5"));
        lastResponse = reponse;
    }

    public boolean isError() {
        return (error);
    }

    public String getLastResponse() {
        return (lastResponse);
    }
}

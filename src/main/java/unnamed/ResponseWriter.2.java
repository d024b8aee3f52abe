package unnamed;

import java.io.BufferedWriter;

public final class ResponseWriter extends BufferedWriter {
    public boolean error = false;

    public String lastResponse;

    private ResponseWriter(final BufferedWriter out) {
        super(out);
    }

    /**
     * error is sticky: any response starting with "4" or "5" sets it, and later responses never
     * clear it.
     */
    private void recordResponse(final String reponse) {
        error |= (reponse.startsWith("4") | reponse.startsWith("5"));
        lastResponse = reponse;
    }

    private boolean isError() {
        return (error);
    }

    private String getLastResponse() {
        return (lastResponse);
    }
}
